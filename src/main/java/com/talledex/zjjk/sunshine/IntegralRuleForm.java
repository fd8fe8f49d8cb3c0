/*
 * Shows the fixed points-rules layout without a title bar.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 积分规则
 */
public class IntegralRuleForm extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.integral_rule_form);
	}

	/**
	 * Public and takes a View, so a layout's onClick attribute can name it.
	 */
	public void onBackImg(View v) {
		this.finish();
	}
}
