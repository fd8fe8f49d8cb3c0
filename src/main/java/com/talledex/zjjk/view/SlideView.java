package com.talledex.zjjk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.talledex.zjjk.sunshine.R;

/**
 * 滑动解锁：按住滑块向右拖，拖过 effectiveLength 或松手时速度达到 effectiveVelocity（像素/秒）即解锁，
 * 否则滑块回到起点。滑块最多拖动 slidableLength。属性见 R.styleable.SlideView。
 */
public class SlideView extends View {
	private String maskText;
	private float maskTextMarginLeft, maskTextMarginTop;
	private Drawable slider;
	private float sliderMarginLeft, sliderMarginTop;
	private float slidableLength, effectiveLength, effectiveVelocity;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 滑块当前拖动的距离 */
	private float offset;
	private float downX;
	private VelocityTracker tracker;
	private OnSlideListener onSlideListener;

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideView);
		maskText = a.getString(R.styleable.SlideView_maskText);
		paint.setTextSize(a.getDimension(R.styleable.SlideView_maskTextSize, 30));
		maskTextMarginLeft = a.getDimension(R.styleable.SlideView_maskTextMarginLeft, 0);
		maskTextMarginTop = a.getDimension(R.styleable.SlideView_maskTextMarginTop, 0);
		slider = a.getDrawable(R.styleable.SlideView_slider);
		sliderMarginLeft = a.getDimension(R.styleable.SlideView_sliderMarginLeft, 0);
		sliderMarginTop = a.getDimension(R.styleable.SlideView_sliderMarginTop, 0);
		slidableLength = a.getDimension(R.styleable.SlideView_slidableLength, 0);
		effectiveLength = a.getDimension(R.styleable.SlideView_effectiveLength, 0);
		effectiveVelocity = a.getDimension(R.styleable.SlideView_effectiveVelocity, 0);
		a.recycle();
		paint.setColor(Color.WHITE);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (maskText != null) {
			// 提示文字随滑块拖动变淡
			int alpha = slidableLength > 0 ? (int) (255 * (1 - offset / slidableLength)) : 255;
			paint.setAlpha(alpha);
			canvas.drawText(maskText, maskTextMarginLeft, maskTextMarginTop - paint.ascent(), paint);
		}
		if (slider != null) {
			placeSlider();
			slider.draw(canvas);
		}
	}

	private void placeSlider() {
		int left = (int) (sliderMarginLeft + offset), top = (int) sliderMarginTop;
		slider.setBounds(left, top, left + slider.getIntrinsicWidth(), top + slider.getIntrinsicHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 只有按在滑块上才能拖动
			if (slider != null) {
				placeSlider();
			}
			if (slider == null || !slider.getBounds().contains((int) event.getX(), (int) event.getY())) {
				return false;
			}
			downX = event.getX();
			tracker = VelocityTracker.obtain();
			tracker.addMovement(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (tracker != null) {
				tracker.addMovement(event);
				offset = Math.max(0, Math.min(slidableLength, event.getX() - downX));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (tracker == null) {
				return true;
			}
			tracker.addMovement(event);
			tracker.computeCurrentVelocity(1000);
			float velocity = tracker.getXVelocity();
			tracker.recycle();
			tracker = null;
			boolean unlock = event.getAction() == MotionEvent.ACTION_UP && offset > 0
					&& (offset >= effectiveLength || velocity >= effectiveVelocity);
			offset = unlock ? slidableLength : 0;
			invalidate();
			if (unlock && onSlideListener != null) {
				onSlideListener.onSlideDone();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 滑动解锁完成 */
	public interface OnSlideListener {
		void onSlideDone();
	}
}
