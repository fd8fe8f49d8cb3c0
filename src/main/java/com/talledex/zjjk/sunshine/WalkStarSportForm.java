/*
 * Shows a full-screen layout whose background plays a frame animation, and closes when the back
 * image is tapped.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class WalkStarSportForm extends Activity{
	View layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.walk_star_sport_form);
		layout=findViewById(R.id.walk_star_layout);
		layout.setBackgroundResource(R.drawable.walk_star_sport_cartoon_result);
		// The cast succeeds only if the drawable set above is an AnimationDrawable; otherwise
		// onCreate throws.
		AnimationDrawable animationD=(AnimationDrawable)layout.getBackground();
		animationD.start();
	}

	public void onBackImg(View view){
		finish();
	}
}
