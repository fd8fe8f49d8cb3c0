/*
 * Draws a line chart of per-slot sport values with time labels. The five-argument constructor
 * picks sizes from the screen height. It sets the width to one padding step per sample plus one,
 * never narrower than the screen, then calls init, which parses the comma-separated values, labels
 * and weight. onDraw paints a scale band, a ground strip, a weight-based band for effective
 * exercise and the value line, at star_y / (y_colunm1 * y_colunm2) pixels per unit.
 */
package com.wellerel.yhky.company.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;

public class GraphView extends View {
	public int padding = 10;
	private int line_length;
	private int line_width = 3;
	private int height;

	private int screen_height;

	private int[] sportDataArr;
	private String[] timeArr;

	private double weight;

	/**
	 * Top of the scale band, height minus a margin that depends on the screen; the value line's
	 * zero sits here.
	 */
	private int star_y;
	private int numberSize = 14;

	private int long_point_time = 12;
	private int short_point_time = 8;

	private int text_size;
	private final String eff_text = "有效运动区间";
	private int padding_eff = 30;
	Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);  
	private int staffOffset = 5;

	public GraphView(Context context) {
		super(context);
	}

	public GraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GraphView(Context context, String sportData, String time, String weight, int height) {
		super(context);
		this.height = height;
		int screenWidth = ActivityUtils.getScreenWidth(getContext().getApplicationContext());
		screen_height = ActivityUtils.getScreenHeight(getContext().getApplicationContext());
		AppUtil.getScreenHeight(this);
		// At 480 or below only this block applies, since every later branch needs a taller screen.
		// Heights over 960 get larger fonts, ticks and padding; for example, 1920 gives padding 25
		// and text size 45.
		if (screen_height <= 480) {
			star_y = height - 25;
			text_size = 16;
			padding_eff = 15;
		}
		if (screen_height > 480 && screen_height <= 800) {
			star_y = height - 25;
			text_size = 18;
		} else if (screen_height > 800 && screen_height <= 860) {
			star_y = height - 40;
			text_size = 18;
		} else if (screen_height > 860 && screen_height < 960) {
			star_y = height - 30;
			text_size = 18;
		} else if (screen_height == 960) {
			star_y = height - 30;
			text_size = 18;
		} else if (screen_height > 960 && screen_height <= 1280) {
			staffOffset = 8;
			star_y = height - 60;
			text_size = 30;
			long_point_time = 18;
			short_point_time = 11;
			padding = 13;
			numberSize = 20;
		} else if (screen_height > 1280 && screen_height < 1700) {
			staffOffset = 10;
			star_y = height - 70;
			text_size = 35;
			long_point_time = 21;
			short_point_time = 13;
			padding = 15;
			line_width = 6;
			numberSize = 25;
		} else if (screen_height >= 1700) {
			staffOffset = 10;
			star_y = height - 70;
			long_point_time = 21;
			short_point_time = 13;
			padding = 25;
			line_width = 6;
			text_size = 45;
			numberSize = 30;
		}

		// For example, 200 samples at padding 25 give (200 + 1) * 25 = 5025 pixels; shorter data
		// keeps the screen width.
		int width = screenWidth;
		if (sportData != null) {
			int length = sportData.split(",").length;
			width = (length + 1) * padding;
			if (width <= screenWidth) {
				width = screenWidth;
			}
		}
		ViewGroup.LayoutParams paramsGraph = new ViewGroup.LayoutParams(width, height);
		this.setLayoutParams(paramsGraph);

		init(sportData, time, weight);
	}

	/**
	 * Null or empty data is replaced by a fixed run of zeros with its own labels. Each value must
	 * parse as an int and weight as a double. sportData needs at least as many entries as time has
	 * labels, since onDraw reads one value per label. split drops the empty field left by a final
	 * comma.
	 */
	public void init(String sportData, String time, String weight) {
		this.setLongClickable(true);
		if (sportData == null || sportData.equals("")) {
			sportData = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,";
			time = "06:00,06:02,06:04,06:06,06:08,06:10,06:12,06:14,06:16,06:18,06:20,06:22,06:24,06:26,06:28,06:30,06:32,06:34,06:36,06:38,06:40,06:42,06:44,06:46,06:48,06:50,06:52,06:54,06:56,06:58,07:00,07:02,07:04,07:06,07:08,07:10,07:12,07:14,07:16,07:18,07:20,07:22,07:24,07:26,07:28,07:30,07:32,07:34,07:36,07:38,07:40,07:42,07:44,07:46,07:48,07:50,07:52,07:54,07:56,07:58,08:00,08:02,08:04,08:06,08:08,08:10,08:12,08:14,08:16,08:18,08:20,08:22,08:24,08:26,08:28,08:30,08:32,08:34,08:36,08:38,08:60,08:42,08:44,08:46,08:48,08:50,08:52,08:54,08:56,08:58,09:00,09:02,09:04,09:06,09:08,";
		}
		String[] sportDataStrArr = sportData.split(",");
		int len = sportDataStrArr.length;
		sportDataArr = new int[len];
		for (int i = 0; i < len; i++) {
			sportDataArr[i] = Integer.parseInt(sportDataStrArr[i].trim());
		}
		timeArr = time.split(",");
		this.weight = Double.parseDouble(weight);

		int screenWidth = AppUtil.getScreenWidth(this);
		// Same width rule as the constructor, here from the label count.
		line_length = (timeArr.length + 1) * padding;
		if (line_length < screenWidth) {
			line_length = screenWidth;
		}

		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制背景色
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#91d9fb"));

		// 绘制刻度区域背景
		canvas.drawRect(0, star_y, line_length, height, paint);

		paint.setColor(Color.parseColor("#499DC9"));
		// 绘制地面线
		canvas.drawRect(0, height, line_length, height + staffOffset, paint);

		// 绘制有效运动区间
		paint.setColor(Color.parseColor("#b8e8ff"));

		float y_colunm1 = 5;
		float y_colunm2 = y_colunm1;
		// Sets how many value units the band holds: 5 times 4, 5, 8 or 12, by weight class.
		if (weight <= 60) {
			y_colunm2 = 4;
		}
		if (weight >= 120 && weight < 200) {
			y_colunm2 = 8;
		}
		if (weight >= 200) {
			y_colunm2 = 12;
		}
		// The effective band spans values weight/10 to weight/5. For example, weight 70 with
		// star_y 400 gives 25 units of 16 pixels each, so the band runs from y 176 to 288.
		float star0 = (float) (star_y - star_y / y_colunm1 / y_colunm2 * (weight / 5));
		float star1 = (float) (star_y - star_y / y_colunm1 / y_colunm2 * (weight / 10));
		canvas.drawRect(0, star0, line_length, star1, paint);
		
		
		Paint pText = new Paint();
		pText.setAntiAlias(true);
		pText.setColor(getResources().getColor(R.color.orange_week));
		pText.setTextSize(text_size);
		pText.setTypeface(typeface);
		canvas.drawText(eff_text, 50, star0 + padding_eff, pText);
		
		// -------------------------------------------------
		// 绘制纵刻度线
		int len = (timeArr.length >= 80) ? timeArr.length : 80;
		int p = padding;
		if (screen_height > 960)
			paint.setStrokeWidth(4);
		for (int i = 1; i < len + 1; i++) {
			paint.setColor(Color.WHITE);
			if (i % 5 > 0) {
				canvas.drawLine(p, star_y + 2, p, star_y + short_point_time, paint);
			} else {
				canvas.drawLine(p, star_y + 2, p, star_y + long_point_time, paint);
			}
			p += padding;
		}
		paint.setStrokeWidth(line_width);

		int len1 = timeArr.length;
		float colunm = y_colunm1 * y_colunm2;
		float evg_h = star_y / colunm;
		int p1 = padding;
		// Each step draws a segment from value i-1 to value i across one padding, and the last
		// segment reuses the final value, so it is flat. Every fifth point gets its label centred
		// under the tick, set lower on screens taller than 960.
		for (int i = 1; i < len1 + 1; i++) {
			paint.setColor(getResources().getColor(R.color.orange_week));
			star0 = (float) (star_y - sportDataArr[i - 1] * evg_h);
			if (i == 0)
				star0 = star_y;
			int last_index = (i == len1) ? i - 1 : i;
			star1 = (float) (star_y - sportDataArr[last_index] * evg_h);
			canvas.drawLine(p1, star0, p1 + padding, star1, paint);
			if (i % 5 == 0) {
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(numberSize);
				if (screen_height > 960) {
					canvas.drawText(timeArr[i - 1], p1, star_y + long_point_time + 20, paint);
				} else {
					canvas.drawText(timeArr[i - 1], p1, star_y + long_point_time + 10, paint);
				}
			}
			p1 += padding;
		}
	}
}
