/*
 * Draws a yellow ring with a clock icon at its center and animates a white arc over the part of
 * the ring that matches the shortfall from 20. The constructor fixes the arc's final angle and its
 * per-frame increment, and init reads sizes, the bitmap and the color from resources. Each onDraw
 * grows the arc by one increment until it reaches that angle.
 */
package com.talledex.zjjk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.talledex.zjjk.sunshine.R;

public class TimeCircleView extends View {

	private float radius;
	private float whiteWidth;
	/**
	 * These offsets are added to x (bottomLeftWidth) and y (topRightWidth) of the ring, the icon
	 * and the arc alike.
	 */
	private float topRightWidth;
	private float bottomLeftWidth;

	private int yellowColor;
	private Paint mPaint;

	private float SWEEP_INC = 5f;
	private float mSweep = 0f;
	private float all = 0f;
	private int value;

	private Bitmap bitmap;

	public TimeCircleView(Context context, int all) {
		super(context);
		// all = 15 gives (20 - 15) / 20 * 360 = 90 degrees at 1.5 degrees per frame, reached after
		// 60 frames; 20 or more leaves all at 0 and draws no arc.
		if (all < 20) {
			this.all = (20f - all) / 20f * 360f;
			SWEEP_INC = this.all / 60f;
		}
		init();
		initPaint();
	}

	public void setValue(int value) {
		this.value = value;
	}

	private void init() {
		radius = getResources().getDimension(
				R.dimen.sun_sport_canvas_time_radius);
		whiteWidth = getResources().getDimension(
				R.dimen.sun_sport_canvas_time_white_width);
		topRightWidth = getResources().getDimension(
				R.dimen.sun_sport_canvas_time_top_right);
		bottomLeftWidth = getResources().getDimension(
				R.dimen.sun_sport_canvas_time_bottom_left);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sun_sport_clock);
		yellowColor = getResources().getColor(R.color.sun_sport_canvas_color);
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(whiteWidth);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setColor(yellowColor);
		// On each axis the center is one radius plus the stroke width plus the offset, which keeps
		// the stroke clear of the left and top edges.
		canvas.drawCircle(radius + bottomLeftWidth + whiteWidth ,radius + topRightWidth 
				+ whiteWidth, radius ,mPaint);
		
		float bm_x = radius - bitmap.getWidth()/2 + whiteWidth;
		// The y position reuses the width-based value, so the icon is centered only when the
		// bitmap is square.
		float bm_y = bm_x;
		bm_x = bm_x + bottomLeftWidth;
		bm_y = bm_y + topRightWidth;
		canvas.drawBitmap(bitmap, bm_x, bm_y, null);
		setCircleAnim(canvas);
	}
	
	private void setCircleAnim(Canvas canvas) {
		
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(whiteWidth);
		// Same center and radius as the ring, so the arc lies on it.
		RectF circleOval = new RectF(whiteWidth + bottomLeftWidth ,  whiteWidth + topRightWidth, 
				radius * 2f + whiteWidth + bottomLeftWidth, whiteWidth + radius * 2f + topRightWidth);
		mSweep += SWEEP_INC;
		if (mSweep > all) {
			mSweep = all;
		}
		// Counterclockwise from the top; invalidate repeats the draw until the clamped sweep
		// reaches all, and since mSweep never resets this plays once per instance.
		canvas.drawArc(circleOval, 270, -mSweep, false, mPaint);
		if (mSweep < all) {
			invalidate();
		}
		
	}
}
