/*
 * Shows the user's stored points and routes taps to the points rule screen or to ExchangeFlowForm.
 * The score is read once in onCreate from the UserDAO setting "meScore", defaulting to "0", so it
 * does not change while the screen stays open. Both exchange entries pass a type extra of 1 or 2,
 * which ExchangeFlowForm uses to choose its text, and each logs its own action code on the thread
 * pool.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.ThreadPool;

public class CreditsExchangeForm extends Activity {
	/**
	 * 我的积分
	 */
	private String meScore;
	/**
	 * 积分
	 */
	private TextView textView;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.credits_exchange_form);
		meScore = UserDAO.getSettingString("meScore","0");
		// into must run before setText, because that is where textView is found.
		into();
		textView.setText(meScore);
	}
	private void into() {
		textView = (TextView) findViewById(R.id.credits_text);
	}
	/**
	 * Shared click handler for several views; any other view id is ignored.
	 */
	public void onBackImg(View v) {
		switch (v.getId()) {
		case R.id.credits_title_image:
			this.finish();
			break;
		case R.id.credits_text3:
			intent = new Intent(this,IntegralRuleForm.class);
			startActivity(intent);
			break;
		case R.id.credits_Layout:
			intent = new Intent(this,ExchangeFlowForm.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			
			// 记录用户积分兑换行为
			ThreadPool.getDefaultThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					ActionCodeDAO.getinstance().saveActionCode("兑换券");
				}
			});
			
			break;
		case R.id.credits_Layout2:
			intent = new Intent(this,ExchangeFlowForm.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			
			// 记录用户积分兑换行为
			ThreadPool.getDefaultThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					ActionCodeDAO.getinstance().saveActionCode("IC卡");
				}
			});
	
			break;
		default:
			break;
		}
	}
}
