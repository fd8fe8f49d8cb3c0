/*
 * Draws a completion ring: a gray full circle, a blue arc clockwise from the top covering the
 * percentage, the percentage centered inside and a caption below it. init sizes the ring from
 * another view's height and must run before drawing for that geometry to apply; draw rebuilds the
 * paints each time so they pick up the current stroke width.
 */
package com.talledex.zjjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.talledex.zjjk.sunshine.R;

public class RoundDayView extends View {

	/** 内圆x坐标 */
	private int innerCircleX = 41;
	/** 内圆y坐标 */
	private int innerCircleY = 60;
	/** 内圆半径 */
	private int innerCircleRadius = 35;
	/** 画笔宽度 */
	private float strokeWidth = 0;
	private Paint paint;
	private Paint mPaint;
	private Paint arcPaint;

	private int percent;

	public RoundDayView(Context context) {
		super(context);
	}

	/**
	 * @param percent 百分比
	 * @param view    以其高度的一半为圆心坐标，画笔宽度为其 1/6
	 */
	public void init(int percent, View view) {
		this.percent = percent;
		// Half the given view's height becomes both center coordinates; a view not yet laid out
		// reports height 0, giving a zero ring. Height 120 gives center 60, stroke 10 and radius
		// 55, so the stroke's outer edge meets the 120-pixel bounds.
		int DKuan = view.getHeight() / 2;
		this.strokeWidth = DKuan / 6;
		this.innerCircleRadius = (int) (DKuan - this.strokeWidth / 2f);
		this.innerCircleX =  DKuan;
		this.innerCircleY = DKuan;
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿
		paint.setColor(Color.parseColor("#CBCBCB"));
		paint.setStyle(android.graphics.Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth); // 设置画笔宽度

		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 抗锯齿
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(getResources().getDimension(
				R.dimen.text_size_title));

		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);// 抗锯齿
		arcPaint.setColor(Color.parseColor("#2FAEFF"));
		arcPaint.setStyle(android.graphics.Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);

	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The white fill after super.draw covers anything drawn beneath it.
		canvas.drawColor(Color.WHITE);// 整体画的背景色
		initPaint();

		// 画内圆
		canvas.drawCircle(innerCircleX, innerCircleY, innerCircleRadius, paint);

		// 百分比文字居中
		canvas.drawText(percent + "%", innerCircleX-getTextWidth(mPaint,percent+"%")/2, innerCircleY, mPaint);

		//先画圆环
		if (percent != 0) {
			// 百分比
			float possess = percent * 360 / 100;
			// The oval is inset by half the stroke so the arc lies over the gray circle; 270
			// degrees is the top.
			RectF[] outRect = { new RectF(strokeWidth / 2f, strokeWidth / 2f,
					innerCircleX * 2 - strokeWidth / 2f, innerCircleY * 2
							- strokeWidth / 2f) };
			canvas.drawArc(outRect[0], 270, possess, false, arcPaint);
		}
		//后画文字
		mPaint.setColor(Color.parseColor("#7f979b"));
		float textSize = getResources().getDimension(
				R.dimen.text_size_content_min);
		mPaint.setTextSize(textSize);
		// The caption baseline sits one text size below the center.
		canvas.drawText("总完成率", (innerCircleX-getTextWidth(mPaint,"总完成率")/2), innerCircleY + textSize, mPaint);
	}

	/**
	 * @see 取得指定宽度(按某种字体)
	 * @param p
	 *            画笔
	 * @param str
	 *            文字
	 * @return 指定宽度
	 */
	private int getTextWidth(Paint p, String str) {
		int iRet = 0;
		// Sums each character's width rounded up; null or empty text gives 0.
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			// 画笔设定字体
			p.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				// 宽度累加
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
}
