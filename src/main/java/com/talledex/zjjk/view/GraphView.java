/*
 * Draws a horizontally scrollable chart of exercise values against time labels: a framed
 * background, a shaded target band, vertical grid lines, a smoothed curve and centered time labels
 * along the bottom. The data-taking constructor scales its pixel sizes from a 1080-wide baseline,
 * derives the band and the per-unit height from the weight, sizes the view to the data and then
 * calls init. init parses and pads the series, and onDraw reads the arrays, effectStartIndex and
 * the geometry left by both. The series is padded to a multiple of three because onDraw turns each
 * three values into one cubic segment.
 */
package com.talledex.zjjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;

public class GraphView extends View {
	/**
	 * Horizontal step in pixels between consecutive data points and grid lines; the data
	 * constructor replaces this default with one eighth of the screen width minus twice the
	 * padding.
	 */
	public int interval = 30;
	int padding = 15;

	int line_vertical_height = 338;// 垂直方向的线的高度

	int pading_top_effect = 102;
	int text_size_effct = 31;

	int line_width_sport = 4;

	int line_box_width = 3;
	int line_vertical_width = 2;
	int text_size_times = 26;
	int padding_box = 5;

	int line_sport_width = 4;

	private int padding_eff = 50;

	/**
	 * 底部时间标注
	 */
	private String[] timeArr;
	/**
	 * Parsed values, padded with zeros to the same length as timeArr.
	 */
	private int[] sportDataArr;

	public GraphView(Context context) {
		super(context);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	boolean isStarSport = false;// 默认 不是 星运动界面

	/**
	 * 
	 * @param context
	 * @param sportData
	 *        运动的有效数据，没有则传入当前时间之前最近的数据
	 * @param time
	 *        每段时间的数据
	 * @param weight
	 * @param height
	 * @param isStarSport
	 */
	public GraphView(Context context, String sportData, String time,
			String weight, int height, boolean isStarSport) {
		super(context);
		this.isStarSport = isStarSport;
		marginLeft = getResources().getDimension(
				R.dimen.sun_sport_info_margin_left);
		// The weight must parse as a double; it sets the per-unit height below and, in star mode,
		// the threshold in init.
		this.weight = Double.parseDouble(weight);
		bgColor = getResources().getColor(R.color.sun_huise_efefef_color);
		effectColor = Color.parseColor("#d3f7ef");

		bgLineColor = Color.parseColor("#d3d3cf");

		int width0 = ActivityUtils.getScreenWidth(getContext()
				.getApplicationContext());
		int contentWidth = width0 - padding * 2;
		// At 1080 pixels wide this gives (1080 - 30) / 8 = 131, computed before padding is scaled
		// below.
		interval = contentWidth / 8;

		mPath = new Path();

		if (width0 != 1080) {
			// 控件大小及样式 按 1080 宽度比例调整
			line_box_width = line_box_width * width0 / 1080;
			line_vertical_height = line_vertical_height * width0 / 1080;
			line_vertical_width = line_vertical_width * width0 / 1080;
			line_width_sport = line_width_sport * width0 / 1080;
			text_size_effct = text_size_effct * width0 / 1080;
			text_size_times = text_size_times * width0 / 1080;
			pading_top_effect = pading_top_effect * width0 / 1080;
			bottom = bottom * width0 / 1080;
			line_sport_width = line_sport_width * width0 / 1080;
			padding_eff = padding_eff * width0 / 1080;
			padding = padding * width0 / 1080;
		}

		// Baseline where a value of 0 sits: at 1080 wide, 338 - 20 - 3 = 315.
		star_y = line_vertical_height - bottom - line_box_width;

		// 运动时间的上下限
		ubound = padding_box + pading_top_effect + line_box_width;
		// Pixels per unit of value, chosen so a value of weight/5 reaches ubound: with ubound 110,
		// star_y 315 and weight 50, (315 - 110) / 10 = 20.5.
		evg_h = (float) ((star_y - ubound) / (this.weight / 5.0));
		// Midway between ubound and the baseline, so a value of weight/10 lands here: 110 + 102.5
		// = 212.5 in the example above, matching the star-mode threshold in init.
		lbound = ubound + (star_y - ubound) / 2;

		// Topmost y the curve may reach, just inside the top frame line.
		line_sport_max = padding_box + line_box_width;

		width = width0;
		if (sportData != null) {
			String[] sportDataArr = sportData.split(",");
			int contentlen = 1 + sportDataArr.length;
			// One interval per value plus one leading interval, never narrower than the screen: 12
			// values at 131 pixels give 1703.
			width = contentlen * interval;
			width = width <= width0 ? width0 : width;
		}
		// 生成View对象的布局参数
		ViewGroup.LayoutParams paramsGraph = new ViewGroup.LayoutParams(width,
				height);

		// 将布局参数作用到View对象上
		this.setLayoutParams(paramsGraph);

		// init reads interval, weight and the scaled sizes, so it must run after they are set.
		init(sportData, time, weight);
	}

	public GraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Index of the first shown value; set only in star mode and read by onDraw for the grid-line
	 * count and the start of the curve.
	 */
	int effectStartIndex = 0;

	public void init(String dataSport, String dataTime, String weight) {

		// Empty input falls back to nine zero values with placeholder labels, already a multiple
		// of three.
		if (dataSport == null || dataSport.equals("")) {
			dataSport = "0,0,0,0,0,0,0,0,0";
			dataTime = "06:00,06:02,06:04,06:06,06:08,06:10,06:12,06:14,06:16";
		}
		String[] sportData = dataSport.split(",");

		int len = sportData.length;
		if (isStarSport) {
			// 星运动界面 数据从最后一个不达标的之后开始展示，不足 3 的倍数则补齐
			double submin = (this.weight / 10.0);
			// Scans backwards for the last value below weight/10; the display starts just after
			// it, or at 0 if no value is below.
			for (int i = len - 1; i >= 0; i--) {
				int value = Integer.parseInt(sportData[i]);
				if (value < submin) {
					effectStartIndex = i + 1;
					break;
				}
			}
			// 从 effectStartIndex 开始 补齐数据
			int n = (len - effectStartIndex);
			int lessNum = n % 3;
			if (lessNum != 0) {
				// Pads from effectStartIndex: 10 values starting at 6 give n = 4 and remainder 1,
				// so len becomes 12 and onDraw covers indexes 6 to 11 in two groups.
				len = len + (3 - lessNum);
			}
		} else {
			int lessNum = len % 3;
			if (lessNum != 0) {
				len = len + (3 - lessNum);
			}
		}

		String[] time2 = dataTime.split(",");
		sportDataArr = new int[len];
		// The time list drives the copy, so sportData must hold at least as many entries as there
		// are labels, and the labels must not outnumber the padded length.
		for (int i = 0; i < time2.length; i++) {
			sportDataArr[i] = Integer.parseInt(sportData[i].trim());
		}

		timeArr = new String[len];
		for (int i = 0; i < time2.length; i++) {
			timeArr[i] = time2[i];
		}

		// 判断是否要补充数据
		if (len > time2.length) {
			// Filler slots get a zero value and an empty label, which keeps the curve on the
			// baseline there.
			for (int i = time2.length; i < len; i++) {
				sportDataArr[i] = 0;
				timeArr[i] = "";
			}
		}

		int contentWidth = AppUtil.getScreenWidth(this);
		// Right edge of the shaded band: one interval per padded slot plus one, at least the width
		// reported by AppUtil.
		line_length = (1 + timeArr.length) * interval;
		line_length = (line_length >= contentWidth) ? line_length
				: contentWidth;
		invalidate();
	}

	private int star_y;
	int width;
	private int line_length;

	private int bottom = 20;

	float ubound;// 有效区域的上界 运动数据过低区域的上界
	float lbound;// 有效区域的下界
	float line_sport_max;// 运动曲线的最高位置

	float evg_h;// 每个数值对于平均运动量的间隔像素

	Paint paint = new Paint();

	int countOnDraw = 0;
	private Path path_text;
	private float marginLeft = 0.0f;
	private Path mPath;
	private double weight;
	private int bgColor;
	private int effectColor;
	private int bgLineColor;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Counts draws; from the second one on, the band label is shifted right by marginLeft.
		countOnDraw += 1;
		canvas.drawColor(bgColor);
		paint.setAntiAlias(true);// 抗锯齿
		paint.setColor(bgLineColor);
		paint.setStrokeWidth(line_box_width);
		// The paint is shared across draws and left in STROKE style at the end of the previous
		// one, so FILL is restored here first.
		paint.setStyle(Paint.Style.FILL);

		// 绘制 边界 线
		int left = padding_box;
		int right = width;
		// 外框
		canvas.drawLine(left, padding_box, left, line_vertical_height - bottom,
				paint);// 左
		canvas.drawLine(left, padding_box, right, padding_box, paint);// 顶
		canvas.drawLine(left, line_vertical_height - bottom, right,
				line_vertical_height - bottom, paint);// 底

		// 画有效运动区域的上下限
		canvas.drawLine(left, ubound, right, ubound, paint);
		canvas.drawLine(left, lbound, right, lbound, paint);

		// 绘制 星运动有效区域
		paint.setColor(effectColor);
		// The band starts just right of the left frame line and runs to line_length.
		canvas.drawRect(left + line_box_width, ubound, line_length, lbound,
				paint);

		// 绘制竖直线

		// 竖线间隔 至少算 8 避免太拥挤
		int len_vertical = (timeArr.length < 8) ? 8 : timeArr.length;
		int p = interval + padding;

		paint.setStrokeWidth(line_vertical_width);
		paint.setColor(bgLineColor);
		// Starting at effectStartIndex shortens the grid by the number of skipped values, while
		// the lines still begin at the first x position.
		for (int i = effectStartIndex; i < len_vertical; i++) {
			canvas.drawLine(p, padding_box, p, line_vertical_height, paint);
			p += interval;
		}

		paint.setColor(Color.parseColor("#ff6565"));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(text_size_effct);
		// 画有效区域字符
		if (countOnDraw >= 2) {
			// The translation is undone right after the label so the rest of the drawing is not
			// shifted.
			canvas.translate(marginLeft, 0);
		}
		canvas.drawText("星运动区间", padding_box + padding_eff, ubound
				+ padding_eff, paint);// 文字
		if (countOnDraw >= 2) {
			canvas.translate(-marginLeft, 0);
		}
		Log.e("文字x轴", padding_box + padding_eff + "");
		Log.e("文字Y轴", ubound + padding_eff + "");

		int len2 = timeArr.length;
		int p2 = interval + padding;
		// 每次重画都从空路径开始
		mPath.reset();
		// The curve begins on the baseline at x = padding.
		mPath.moveTo(padding, star_y);
		// Steps three at a time; the padding in init keeps i + 2 in range.
		for (int i = effectStartIndex; i < len2; i += 3) {
			float mark_y_0;
			float mark_y_1;
			float mark_y_2;

			mark_y_0 = star_y - evg_h * sportDataArr[i];
			mark_y_1 = star_y - evg_h * sportDataArr[i + 1];
			mark_y_2 = star_y - evg_h * sportDataArr[i + 2];

			// Clamps large values so the curve never rises above line_sport_max.
			mark_y_0 = (mark_y_0 < line_sport_max) ? line_sport_max : mark_y_0;
			mark_y_1 = (mark_y_1 < line_sport_max) ? line_sport_max : mark_y_1;
			mark_y_2 = (mark_y_2 < line_sport_max) ? line_sport_max : mark_y_2;

			// Each group becomes one cubic Bézier: the first two values act as control points and
			// the third is the endpoint, so the curve passes exactly through only every third
			// value.
			mPath.cubicTo(p2, mark_y_0, p2 + interval, mark_y_1, p2 + interval
					* 2, mark_y_2);

			paint.setColor(Color.parseColor("#989898"));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(text_size_times);

			int text_y = line_vertical_height + bottom * 2;// 底部时间 标注 的位置
			// Labels are centered on the group's three x positions and p2 advances with them, so
			// the next group starts where this one ended.
			for (int n = 0; n < 3; n++) {
				canvas.drawText(timeArr[i + n], p2, text_y, paint);
				p2 += interval;
			}
		}

		paint.setStrokeWidth(line_sport_width);
		paint.setColor(Color.parseColor("#4cbda4"));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(mPath, paint);
	}
}
