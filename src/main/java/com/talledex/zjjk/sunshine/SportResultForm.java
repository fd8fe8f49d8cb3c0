/*
 * Displays a fixed result layout and turns the first "★" in each of its two text views into an
 * image, a time icon in the first and a star icon in the second.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SportResultForm extends Activity {
	private TextView text1, text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sport_result_form_new);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);

		SpannableStringBuilder builder = new SpannableStringBuilder(
				text1.getText());
		ImageSpan d = new ImageSpan(this, R.drawable.icon_time);// 设置匹配星号的icon
		String str = "★";
		Pattern ptGrade = Pattern.compile(str);
		Matcher mthGrade = ptGrade.matcher(text1.getText());
		// Only the first match is replaced, since find runs once; later stars stay plain text.
		if (mthGrade.find()) {
			// The span covers just the matched character, and exclusive ends keep text inserted at
			// either side from joining it.
			builder.setSpan(d, mthGrade.start(), mthGrade.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text1.setText(builder);

		SpannableStringBuilder builder2 = new SpannableStringBuilder(
				text2.getText());
		ImageSpan d2 = new ImageSpan(this, R.drawable.icon_star);// 设置匹配星号的icon
		String str2 = "★";
		Pattern ptGrade2 = Pattern.compile(str2);
		Matcher mthGrade2 = ptGrade2.matcher(text2.getText());
		if (mthGrade2.find()) {
			builder2.setSpan(d2, mthGrade2.start(), mthGrade2.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text2.setText(builder2);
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
