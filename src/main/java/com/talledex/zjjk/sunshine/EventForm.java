/*
 * Event screen whose shared click handler either closes it or opens EventDetailedForm, using one
 * Intent that is built in onCreate and reused for every tap.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class EventForm extends Activity {

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.event_form);
		intent = new Intent(this, EventDetailedForm.class);
	}

	public void onBackImg(View v) {
		switch (v.getId()) {
		case R.id.event_image_but1:
			this.finish();
			break;
		case R.id.event_layout: {
			startActivity(intent);
			break;
		}

		default:
			break;
		}

	}
}
