/*
 * Lets the user type feedback and sends it through Cmd34; the result comes back as a message whose
 * text is shown as a toast.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.talledex.zjjk.cmd.impl.Cmd34;
import com.talledex.zjjk.utils.AppUtil;

public class SuggestForm extends Activity {
	private EditText editText;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.suggest);
		init();
	}

	/**
	 * Created on the main thread, so toasts for replies from Cmd34 are shown there; codes 10 and
	 * 11 both show the bundle's "message" string.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				AppUtil.toast(msg.getData().getString("message"));
			} else if (msg.what == 10) {
				AppUtil.toast(msg.getData().getString("message"));
			}
		}
	};

	private void init() {
		editText = (EditText) findViewById(R.id.suggestEdit);
		button = (Button) findViewById(R.id.submit_btn);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String readBack = editText.getText().toString();
				// Empty input only shows a toast; otherwise the text is sent with the value 2 and
				// the box is cleared.
				if (!"".equals(readBack) && readBack != null) {
					Cmd34.execute(handler, 2, readBack);
					editText.setText("");
				}else{
					AppUtil.toast("对不起，参数错误！");
				}
			}
		});
	}

	/**
	 * 回退
	 * 
	 * @param view
	 */
	public void onBackImg(View view) {
		finish();
	}
}
