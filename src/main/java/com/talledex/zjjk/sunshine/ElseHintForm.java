/*
 * Hint screen whose text view opens HealthSafeguardForm, records that visit off the UI thread and
 * then closes itself; the back image only closes.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.utils.ThreadPool;

/**
 * 达标建议界面
 *
 */
public class ElseHintForm extends Activity {
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.else_hint_form);
		
		textView = (TextView) findViewById(R.id.else_hint_text);
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ElseHintForm.this,HealthSafeguardForm.class);
				startActivity(intent);
				
				// 记录用户去了解达标情况行为
				ThreadPool.getDefaultThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						ActionCodeDAO.getinstance().saveActionCode("了解达标情况");
					}
				});
				
				// Finishing right after startActivity takes this screen off the back stack, so
				// Back from HealthSafeguardForm does not return here.
				finish();
			}
		});
		
	}

	public void onBackImg(View v) {
		finish();
	}
	
	
}
