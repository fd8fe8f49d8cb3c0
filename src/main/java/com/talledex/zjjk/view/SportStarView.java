/*
 * Draws a fixed-size progress ring in one of three modes picked by setCanvasType. Mode 1 is a
 * yellow ring with a star icon, the star count and a white arc that animates over the ring. Modes
 * 0 and 2 are a white ring with a step or calorie icon and its number. The constructor turns the
 * star total into the arc's final angle and its per-frame step, and initParams reads every size,
 * color and bitmap from resources. setStar or setStepEnergy must run before the first draw,
 * because only initPaint creates the two paints and measures the text that drawStar centers.
 */
package com.talledex.zjjk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.talledex.zjjk.sunshine.R;

public class SportStarView extends View {

	private Paint mPaint;
	private Paint textPaint;

	private int canvas_type = 0;// 1为星级圆圈,0为步数圆圈,2为卡路里圆圈

	private int layoutWidth;
	private int layoutHeight;
	private float whiteWdith = 0;
	private int radius;
	private float starTop = 0;
	private Bitmap starBitmap;
	private Bitmap stepBitmap;
	private Bitmap hitBitmap;
	private int yellowColor = 0;
	private int textColor = 0;
	private int value = 0;

	private String targetText = "目标3颗星";
	private int targetWidth = 0;
	private float targetTextSize = 0.0f;
	private String star = "0";
	private int starWidth = 0;
	private float starTextSize = 0.0f;
	private float starNumberTop = 0f;
	private float starTargetHeight = 0f;

	private String unitText = "颗";
	private float unitTextSize = 0.0f;

	private float stepHitTop = 0f;
	private float stepHitTextHeight = 0f;
	private int step = 0;
	private int energy = 0;

	/**
	 * SWEEP_INC is added to mSweep once per frame until mSweep reaches all, the arc's final angle
	 * in degrees; mSweep is never reset, so the arc animates once per instance.
	 */
	private float SWEEP_INC = 5f;
	private float mSweep = 0f;
	private float all = 0f;

	public SportStarView(Context context, float all) {
		super(context);
		// A total below 3 gives a white arc for the missing share of 3, reached in 60 frames: all
		// = 1 gives (3 - 1) / 3 * 360 = 240 degrees at 4 degrees per frame. At 3 or more, all
		// stays 0 and no arc is drawn.
		if (all < 3f) {
			this.all = (3f - all) / 3f * 360f;
			SWEEP_INC = this.all / 60f;
		}
		initParams();
	}

	public void setCanvasType(int type) {
		this.canvas_type = type;
	}

	public void setStar(float star) {
		// Only a positive value replaces the text, which String.valueOf renders with a decimal
		// part such as "2.0"; zero or a negative value keeps the previous text, and initPaint then
		// remeasures starWidth.
		if (star > 0f) {
			this.star = String.valueOf(star);
		}
		initPaint();
	}

	public void setStepEnergy(int step, int cal) {
		this.step = step;
		this.energy = cal;
		initPaint();
	}

	private void initParams() {
		whiteWdith = getResources().getDimension(
				R.dimen.sun_sport_canvas_white_width);
		starBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sun_sport_star);
		stepBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sun_sport_step);
		hitBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sun_sport_hit);
		starTop = getResources().getDimension(
				R.dimen.sun_sport_canvas_star_top);
		yellowColor = getResources().getColor(R.color.sun_sport_canvas_color);
		textColor = getResources().getColor(R.color.sun_black_color);
		targetTextSize = getResources().getDimension(R.dimen.sun_sport_canvas_target_text_size);
		starTextSize = getResources().getDimension(R.dimen.sun_sport_canvas_star_text_size);
		unitTextSize = getResources().getDimension(R.dimen.sun_sport_canvas_unit_text_size);
		starNumberTop = getResources().getDimension(R.dimen.sun_sport_canvas_star_number_top);
		starTargetHeight = getResources().getDimension(R.dimen.sun_sport_canvas_target_star_top);
		stepHitTop = getResources().getDimension(R.dimen.sun_sport_canvas_step_hit_top);
		stepHitTextHeight = getResources().getDimension(R.dimen.sun_sport_canvas_step_hit_text_top);
		// The view sizes itself from this dimension, not from its measured size; radius is half of
		// it, so every horizontal centering below uses radius as the center x.
		layoutWidth = (int) getResources().getDimension(R.dimen.sun_sport_canvas_diameter);
		layoutHeight = layoutWidth;
		radius = layoutWidth / 2;
		Log.e("!!!", "whiteWdith = " + whiteWdith+"--"+starNumberTop);
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setStrokeWidth(whiteWdith);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(targetTextSize);
        // Each width is measured at the size its text is drawn with, and drawStar depends on these
        // values for centering.
        targetWidth = getTextWidth(textPaint, targetText);
        textPaint.setTextSize(starTextSize);
        starWidth = getTextWidth(textPaint, String.valueOf(star));
        textPaint.setTextSize(unitTextSize);
	}

	public void initAnim(int value) {
		this.value = value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        if (canvas_type == 1) {
			mPaint.setColor(yellowColor);
		} else {
			mPaint.setColor(Color.WHITE);
		}
        // The circle radius is pulled in by one stroke width, so the stroke, centered on the path,
        // stays inside the square.
        canvas.drawCircle(layoutWidth / 2, layoutHeight / 2, radius - whiteWdith , mPaint);
		
		// Any other type value draws only the ring.
		if (canvas_type == 1) {
			drawStar(canvas);
		} else if (canvas_type == 0) {
			drawStep(canvas);
		} else if (canvas_type == 2) {
			drawHit(canvas);
		}
	}

	private void drawStar(Canvas canvas) {
		// Icon is centered on x = radius and placed one stroke width below starTop.
		float  bm_x = radius - starBitmap.getWidth()/2;
		float  bm_y = starTop + whiteWdith;
		canvas.drawBitmap(starBitmap, bm_x, bm_y, null);
		textPaint.setColor(textColor);
		textPaint.setTextSize(targetTextSize);
		// The target line's baseline is starTargetHeight plus unitTextSize below the star number's
		// baseline, centered by its pre-measured width.
		canvas.drawText(targetText, radius - targetWidth / 2, starNumberTop + starTextSize + starTargetHeight,
				textPaint);
		textPaint.setTextSize(starTextSize);
		canvas.drawText(String.valueOf(star),radius - starWidth / 2 ,
				starNumberTop + starTextSize - unitTextSize, textPaint);
		textPaint.setTextSize(unitTextSize);
		// The unit label starts half a unit size to the right of the number's right edge, radius +
		// starWidth / 2.
		canvas.drawText(unitText, starWidth / 2 + radius + unitTextSize / 2f,starNumberTop + unitTextSize / 2f, textPaint);

		mPaint.setColor(Color.WHITE);
		// This oval has the same center and radius as the ring drawn in onDraw, so the white arc
		// paints over part of the yellow ring.
		RectF oval = new RectF(whiteWdith , whiteWdith , layoutWidth - whiteWdith
				, layoutHeight - whiteWdith);
		mSweep += SWEEP_INC;
		if (mSweep > all) {
			mSweep = all;
		}
		// Starting at 270 degrees (the top) with a negative sweep draws counterclockwise; the
		// clamp above absorbs any overshoot, and another frame is requested until the sweep equals
		// all.
		canvas.drawArc(oval, 270, -mSweep, false, mPaint);
		if (mSweep < all) {
			invalidate();
		}
	}
	
	private void drawStep(Canvas canvas) {
		float  bm_x = radius - stepBitmap.getWidth()/2;
		float  bm_y = stepHitTop + whiteWdith;
		canvas.drawBitmap(stepBitmap, bm_x, bm_y, null);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(targetTextSize);
		// The label is remeasured on each draw because step can change; its baseline sits
		// stepHitTextHeight plus one text size below the icon's bottom.
		canvas.drawText(step + "步",radius - getTextWidth(textPaint, 
				step + "步") / 2 ,  bm_y + stepBitmap.getHeight() 
				+ stepHitTextHeight + targetTextSize, textPaint);
	}

	/**
	 * Same layout as drawStep, with the calorie icon and the energy value.
	 */
	private void drawHit(Canvas canvas) {
		float  bm_x = radius - hitBitmap.getWidth()/2;
		float  bm_y = stepHitTop + whiteWdith;
		canvas.drawBitmap(hitBitmap, bm_x, bm_y, null);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(targetTextSize);
		canvas.drawText(energy + "卡路里",radius - getTextWidth(textPaint, 
				energy + "卡路里") / 2 ,  bm_y + hitBitmap.getHeight() 
				+ stepHitTextHeight + targetTextSize, textPaint);
	}
	
	/**
	 * Sums each character's width rounded up, so the result can exceed the true width by under one
	 * pixel per character; null or empty text gives 0.
	 */
	private int getTextWidth(Paint textPaint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			textPaint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
}
