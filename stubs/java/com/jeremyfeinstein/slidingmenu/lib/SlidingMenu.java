// Stand-in for the SlidingMenu library's SlidingMenu (not served by any registry): a small sliding menu of
// our own, with a behind view (the menu) and an above view (the content), holding the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
	/** 只能从内容左边缘拖出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 不能拖出菜单 */
	public static final int TOUCHMODE_NONE = 2;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenListener {
		void onOpen();
	}

	private View mBehind;
	private View mAbove;
	private int mBehindOffset;
	/** 0 = 菜单关闭, 1 = 菜单完全打开 */
	private float mPercentOpen;
	private boolean mShowing;
	private boolean mSlidingEnabled = true;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mFadeEnabled = true;
	private float mFadeDegree;
	private float mScrollScale;
	private CanvasTransformer mBehindTransformer;
	private CanvasTransformer mAboveTransformer;
	private OnOpenListener mOpenListener;
	private final Paint mFadePaint = new Paint();
	private final int mMargin;
	private final int mTouchSlop;
	private boolean mTracking;
	private float mDownX;
	private float mDownPercent;

	public SlidingMenu(Context context) {
		super(context);
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		if (mAbove != null)
			removeView(mAbove);
		mAbove = view;
		addView(view);
	}

	public void setMenu(View view) {
		if (mBehind != null)
			removeView(mBehind);
		mBehind = view;
		addView(view, 0);
		applyPercent();
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/** 菜单打开时内容露出的宽度 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	/** 菜单随内容移动的比例：0 不动，1 同速 */
	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		applyPercent();
	}

	public void setBackgroundImage(int resId) {
		setBackgroundResource(resId);
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		mBehindTransformer = t;
		invalidate();
	}

	public void setAboveCanvasTransformer(CanvasTransformer t) {
		mAboveTransformer = t;
		invalidate();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	/**
	 * Jumps straight to fully open and calls onOpen only when the menu was closed before. The
	 * library's showMenu() scrolls there with an animation; this one does not.
	 */
	public void showMenu() {
		boolean wasShowing = mShowing;
		mShowing = true;
		setPercentOpen(1);
		if (!wasShowing && mOpenListener != null)
			mOpenListener.onOpen();
	}

	/**
	 * Closes at once, with no animation, unlike the library.
	 */
	public void showContent() {
		mShowing = false;
		setPercentOpen(0);
	}

	private int behindWidth(int width) {
		return Math.max(0, width - mBehindOffset);
	}

	private void setPercentOpen(float percent) {
		mPercentOpen = Math.max(0, Math.min(1, percent));
		applyPercent();
		invalidate();
	}

	/** 按打开比例移动内容和菜单；关闭时菜单不可见 */
	private void applyPercent() {
		int bw = behindWidth(getWidth());
		if (mAbove != null)
			mAbove.setTranslationX(bw * mPercentOpen);
		if (mBehind != null) {
			mBehind.setTranslationX(-bw * (1 - mPercentOpen) * mScrollScale);
			mBehind.setVisibility(mPercentOpen > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mAbove != null)
			mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hSpec);
		if (mBehind != null)
			mBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth(width), MeasureSpec.EXACTLY), hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAbove != null)
			mAbove.layout(0, 0, r - l, b - t);
		if (mBehind != null)
			mBehind.layout(0, 0, behindWidth(r - l), b - t);
		applyPercent();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		CanvasTransformer t = child == mAbove ? mAboveTransformer
				: child == mBehind ? mBehindTransformer : null;
		canvas.save();
		if (t != null) {
			// 缩放以平移后的视图为准：平移量本身不随画布缩放
			canvas.translate(child.getTranslationX(), 0);
			t.transformCanvas(canvas, mPercentOpen);
			canvas.translate(-child.getTranslationX(), 0);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		if (child == mBehind && mFadeEnabled && child.getVisibility() == View.VISIBLE) {
			// 菜单未完全打开时盖一层渐变的黑色
			mFadePaint.setColor(Color.argb((int) (255 * mFadeDegree * (1 - mPercentOpen)), 0, 0, 0));
			canvas.drawRect(0, 0, getWidth(), getHeight(), mFadePaint);
		}
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || mAbove == null)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownPercent = mPercentOpen;
			if (mShowing) {
				// 菜单打开时，触到露出的内容由菜单接管（点一下即关闭）
				mTracking = mDownX >= behindWidth(getWidth());
				return mTracking;
			}
			// A drag can start only in TOUCHMODE_MARGIN, within mMargin pixels (48 dp) of the left
			// edge. Any other mode blocks dragging the menu open, including the library's
			// full-screen mode 1, which there lets a drag start anywhere on the content.
			mTracking = mTouchMode == TOUCHMODE_MARGIN && mDownX <= mMargin;
			return false;
		case MotionEvent.ACTION_MOVE:
			return mTracking && Math.abs(ev.getX() - mDownX) > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking)
			return false;
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int bw = behindWidth(getWidth());
			if (bw > 0)
				setPercentOpen(mDownPercent + dx / bw);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			boolean tap = Math.abs(dx) <= mTouchSlop;
			if (tap || mPercentOpen < 0.5f)
				showContent();
			else
				showMenu();
			break;
		}
		return true;
	}
}
