/*
 * Shows a help page of nine question headers, each paired with an answer text. Tapping a header
 * toggles its own answer, and doClick closes the page.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class QuestionForm extends Activity {

	private TextView function1,content1,function2,content2,function3,content3,function4,content4,function5,content5,
		function6,content6,function7,content7,function8,content8,function9,content9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, since window features must be requested before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question);
		function1 = (TextView)findViewById(R.id.function1);
		content1 = (TextView)findViewById(R.id.content1);
		function2 = (TextView)findViewById(R.id.function2);
		content2 = (TextView)findViewById(R.id.content2);
		function3 = (TextView)findViewById(R.id.function3);
		content3 = (TextView)findViewById(R.id.content3);
		function4 = (TextView)findViewById(R.id.function4);
		content4 = (TextView)findViewById(R.id.content4);
		function5 = (TextView)findViewById(R.id.function5);
		content5 = (TextView)findViewById(R.id.content5);
		function6 = (TextView)findViewById(R.id.function6);
		content6 = (TextView)findViewById(R.id.content6);
		function7 = (TextView)findViewById(R.id.function7);
		content7 = (TextView)findViewById(R.id.content7);
		function8 = (TextView)findViewById(R.id.function8);
		content8 = (TextView)findViewById(R.id.content8);
		function9 = (TextView)findViewById(R.id.function9);
		content9 = (TextView)findViewById(R.id.content9);
		// Each header passes its matching content view; the header view itself keeps the open or
		// closed state in its tag.
		function1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContent(content1,v);
			}
		});
		
		function2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContent(content2, v);
			}
		});
		
		function3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContent(content3, v);
			}
		});
		
		function4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContent(content4, v);
			}
		});
		
		function5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContent(content5, v);
			}
		});
		
		function6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContent(content6, v);
			}
		});
		
		function7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContent(content7, v);
			}
		});
		
		function8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContent(content8, v);
			}
		});
		
		function9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showContent(content9, v);
			}
		});
	}
	
	/**
	 * Fits the public void (View) signature that an android:onClick layout attribute needs; it
	 * simply finishes the activity.
	 */
	public void doClick(View v) {
		finish();
	}
	
	private void showContent(TextView textView,View v) {
		// A tag of "0" hides the content and flips to "1"; a tag of "1" shows it and flips to "0".
		// Any other tag changes nothing, and a missing tag throws NullPointerException at
		// toString, so every header needs one.
		String tag = v.getTag().toString();
		if(tag.equals("0")) {
			v.setTag("1");
			textView.setVisibility(View.GONE);
		} else if(tag.equals("1")) {
			v.setTag("0");
			textView.setVisibility(View.VISIBLE);
		}
	}

	
}
