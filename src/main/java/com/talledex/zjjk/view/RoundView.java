/*
 * Draws a percentage ring in two sizes: the two-argument init selects a small layout with fixed
 * pixel positions, and the three-argument init centers a larger ring at (w, w). draw rebuilds the
 * paints from percent, type and isBig, then paints a white background, a gray circle and the
 * percentage text, and for a nonzero percent a colored arc clockwise from the top.
 */
package com.talledex.zjjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class RoundView extends View {

	/** 内圆x坐标 */
	private int innerCircleX = 41;
	/** 内圆y坐标 */
	private int innerCircleY = 60;
	/** 内圆半径 */
	private int innerCircleRadius = 35;

	private Paint paint;
	private Paint mPaint;
	private Paint arcPaint;

	private int percent;
	private int type;
	private boolean isBig = false;

	public RoundView(Context context) {
		super(context);
	}

	/**
	 * @param percent
	 *            百分比
	 * @param type
	 *            当前打卡类型
	 */
	public void init(int percent, int type) {
		this.percent = percent;
		this.type = type;
		isBig = false;
	}

	/**
	 * @param percent
	 *            百分比
	 * @param type
	 *            当前打卡类型
	 * @param w
	 *            圆心坐标，内圆半径为其减 5
	 */
	public void init(int percent, int type, int w) {
		this.percent = percent;
		this.type = type;
		// The stroke is 10 wide, so radius w - 5 keeps the ring inside a square 2w on each side.
		innerCircleRadius = w - 5;
		innerCircleX = w;
		innerCircleY = w;
		isBig = true;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿
		paint.setColor(Color.parseColor("#CBCBCB"));
		paint.setStyle(android.graphics.Paint.Style.STROKE);
		paint.setStrokeWidth(10); // 设置画笔宽度

		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 抗锯齿
		mPaint.setColor(Color.BLACK);
		if (!isBig) {
			mPaint.setTextSize(25);
		} else {
			mPaint.setTextSize(35);
		}

		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);// 抗锯齿
		// Type 1 is blue and type 2 green; other types keep Paint's default black.
		if (type == 1) {
			arcPaint.setColor(Color.parseColor("#2FAEFF"));
		} else if (type == 2) {
			arcPaint.setColor(Color.parseColor("#93C56C"));
		}
		arcPaint.setStyle(android.graphics.Paint.Style.STROKE);
		arcPaint.setStrokeWidth(10);

	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(Color.WHITE);// 整体画的背景色
		initPaint();

		// 画圆
		canvas.drawCircle(innerCircleX, innerCircleY, innerCircleRadius, paint);
		//图标显示百分比
		if (!isBig) {
			// The text x shifts left as the digit count grows: one digit, two digits, or 100 and
			// above.
			if (percent < 10) {
				canvas.drawText(percent + "%", 25, innerCircleY + 10, mPaint);
			} else if (percent >= 100) {
				canvas.drawText(percent + "%", 10, innerCircleY + 10, mPaint);
			} else {
				canvas.drawText(percent + "%", 20, innerCircleY + 10, mPaint);
			}
			//百分比圆环
			if (percent != 0) {
				// 百分比
				float possess = percent * 360 / 100;
				// Fixed oval for the small layout, independent of the center fields.
				RectF[] outRect = { new RectF(7, 25, 75, 95) };
				canvas.drawArc(outRect[0], 270, possess, false, arcPaint);
			}
		} else {
			if (percent < 10) {
				canvas.drawText(percent + "%", innerCircleX - 15, innerCircleY
						+ 10, mPaint);
			} else if (percent >= 100) {
				// For w = 60, 7% starts at x 45, 50% at 35 and 100% at 25, each with its baseline
				// 10 below the center.
				canvas.drawText(percent + "%", innerCircleX - 35, innerCircleY
						+ 10, mPaint);
			} else {
				canvas.drawText(percent + "%", innerCircleX - 25, innerCircleY
						+ 10, mPaint);
			}
			if (percent != 0) {
				// 百分比
				float possess = percent * 360 / 100;
				// This oval matches the circle drawn above, so the arc covers part of it.
				RectF[] outRect = { new RectF(5, 5, innerCircleX * 2 - 5,
						innerCircleY * 2 - 5) };
				canvas.drawArc(outRect[0], 270, possess, false, arcPaint);
			}
		}

	}
}
