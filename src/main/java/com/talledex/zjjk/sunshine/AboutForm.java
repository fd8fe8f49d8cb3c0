/*
 * Shows an about screen without a title bar, with three headings that each show or hide their own
 * detail text and a button that places a call to a support number. The call button first asks for
 * confirmation. Only the positive choice reads the number from the layout and starts the call.
 * Tapping a heading passes its detail view to showContent, which uses the heading's tag as a
 * two-state toggle.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 关于页面
 *
 */
public class AboutForm extends Activity {

	private TextView function1, function2, function3, content1, content2,
			content3;
	private Button callButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		function1 = (TextView) findViewById(R.id.function1);
		content1 = (TextView) findViewById(R.id.content1);
		function2 = (TextView) findViewById(R.id.function2);
		content2 = (TextView) findViewById(R.id.content2);
		function3 = (TextView) findViewById(R.id.function3);
		content3 = (TextView) findViewById(R.id.content3);
		callButton = (Button) findViewById(R.id.tell_btn);

		callButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(AboutForm.this)
						.setTitle("提示")
						.setMessage("您确定要打电话至支持热线吗？")
						.setPositiveButton("确定",

								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The number is read from the layout when the user
										// confirms, not when the screen opens. It is trimmed so
										// that surrounding spaces do not end up in the tel: URI.
										TextView text_phone = (TextView) findViewById(R.id.text_phone);
										String number = text_phone.getText()
												.toString().trim();
										// ACTION_CALL dials at once rather than opening the
										// dialer, which is why the confirmation dialog comes
										// first.
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:" + number));
										startActivity(intent);
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		function1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showContent(content1, v);

			}
		});

		function2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showContent(content2, v);

			}
		});
		function3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showContent(content3, v);

			}
		});
	}

	public void doClick(View v) {
		finish();
	}

	/**
	 * 展开或收起关于的功能详细
	 * 
	 * @param textView
	 * @param view
	 */
	private void showContent(TextView textView, View view) {

		// The clicked heading's tag holds the toggle state, starting from whatever the layout
		// sets. "0" hides the detail and stores "1"; "1" shows it and stores "0". Any other tag
		// value leaves both unchanged.
		String flag = view.getTag().toString();
		if (flag.equals("0")) {
			view.setTag("1");
			textView.setVisibility(View.GONE);
		} else if (flag.equals("1")) {
			view.setTag("0");
			textView.setVisibility(View.VISIBLE);
		}

	}

}
