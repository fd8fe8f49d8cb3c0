/*
 * Shows a screen with one button. The button opens the purchase link stored under setting s13 with
 * ACTION_VIEW, or shows a toast saying there is no link yet when that setting is empty.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;

/**
 * 健康保障
 */
public class HealthSafeguardForm extends Activity {

	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除应用程序标题
		setContentView(R.layout.health_safeguard_form);
		button = (Button) findViewById(R.id.health_btn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String taobaoUrl = SettingDAO.getSettingString("s13", "");
				// A null value and an empty string both count as no link.
				if (taobaoUrl != null && !taobaoUrl.equals("")) {
					Uri uri = Uri.parse(taobaoUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					AppUtil.toast("暂时还没有购买链接喔~");
				}
			}
		});
	}

	public void onBackImg(View v) {
		finish();
	}
}
