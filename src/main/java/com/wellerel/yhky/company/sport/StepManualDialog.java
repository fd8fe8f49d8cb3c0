/*
 * Activity shown as a dialog that collects an exercise time, plus energy and duration when test is
 * set, and hands them to the caller through setResult and finish.
 */
package com.wellerel.yhky.company.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.utils.AppUtil;

public class StepManualDialog extends Activity {
	private TextView text_message;
	private EditText edit_time, edit_energy, edit_duration;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog_step_manual);

		text_message = (TextView) findViewById(R.id.message_view);
		edit_time = (EditText) findViewById(R.id.time);
		edit_time.setText("40");
		edit_energy = (EditText) findViewById(R.id.energy);
		edit_duration = (EditText) findViewById(R.id.duration);

	}

	/**
	 * Stays false here, so onResume leaves energy and duration at the layout's visibility and
	 * doClick applies the limit.
	 */
	private boolean test = false;

	protected void onResume() {
		if (test) {
			edit_energy.setVisibility(View.VISIBLE);
			edit_duration.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * OK returns the raw strings as extras time, energy and duration. An empty time, or one of 120
	 * or more, is refused with a toast and the activity stays open. The time text must parse as an
	 * int.
	 */
	public void doClick(View v) {
		if (v.getId() == R.id.ok) {
			String time = edit_time.getText().toString();
			if (time.equals("")) {
				AppUtil.toast("请输入时间!");
				return;
			} else {
				if (Integer.parseInt(time) >= 120 && !test) {
					AppUtil.toast("建议您运动时间不超过两小时！");
					return;
				}
			}
			String energy = edit_energy.getText().toString();
			String duration = edit_duration.getText().toString();

			Intent i = new Intent();
			i.putExtra("time", time);
			i.putExtra("energy", energy);
			i.putExtra("duration", duration);
			setResult(RESULT_OK, i);
			finish();
		} else if (v.getId() == R.id.cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
