/*
 * Shows the points stored under "meScore" and the cost text for one exchange option, chosen by the
 * type extra: 1 describes the voucher and any other value the phone card.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talledex.zjjk.db.UserDAO;

/**
 * 兑换流程
 * 
 */
public class ExchangeFlowForm extends Activity {
	private TextView integral_rule_text1;
	private TextView integral_rule_text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.exchange_flow_form);

		int type = getIntent().getIntExtra("type", 1);

		integral_rule_text1 = (TextView) findViewById(R.id.integral_rule_text1);
		integral_rule_text2 = (TextView) findViewById(R.id.integral_rule_text2);
		String meScore = UserDAO.getSettingString("meScore", "0");
		integral_rule_text1.setText("您现在有" + meScore + "积分");

		// CreditsExchangeForm sends 1 or 2; a missing extra falls back to 1, the voucher text.
		if (type == 1) {
			integral_rule_text2.setText("购买健康保障计划时，可以用保险代金券抵扣10元。需要花费您50积分换取保险代金券。");

		} else {
			integral_rule_text2.setText("需要花费您500积分换取电话充值卡。");
		}

	}

	public void onBackImg(View v) {
		this.finish();
	}
}
