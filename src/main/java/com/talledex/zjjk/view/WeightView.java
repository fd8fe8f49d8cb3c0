/*
 * Draws a weight-history line chart on a white canvas from a list of maps. Each map holds a
 * "weight" entry as a decimal string and an "sdate" entry whose first eight characters are year,
 * month and day digits. The constructor calls init, which scans the weights, fixes the view's
 * width and layout params, and then derives pixels-per-kilogram scales in calculateWeight. draw
 * reads all of these fields, so init must run first. The first weight sits on row 4, heavier
 * points are drawn above it and lighter ones below.
 */
package com.talledex.zjjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;
import android.view.ViewGroup;

import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class WeightView extends View {

	private int viewHeight;
	private int viewWidth;

	/**
	 * These defaults stay in effect only for an empty or null list; with them calculateWeight
	 * picks 0.5 px per kg above and a tenth of a row per kg below.
	 */
	private float maxWeight = 200;
	private float minWeight = 30;
	private float initWeight = 60;

	private Context mContext;

	/**
	 * Row 4 is the level of the first weight, and row 9 (lines - 1) is the bottom baseline with
	 * dates written below it.
	 */
	private int lines = 10;
	private int radius = 6;

	private ArrayList<HashMap<String, String>> weightList;

	private int count = 0;// 数据点的个数

	// 每一行的高度
	private float eachHintHeight;
	// 相邻数据点之间的水平间距
	private float eachHintWeight;
	private int textSize = 15;
	// 表示在初始体重之上时 每一公斤所占的高度
	private float moreThanWeightHeight;
	// 表示在初始体重之下时 每一公斤所占的高度
	private float lessThanWeightHeight;
	// 左侧及右侧内边距
	private int padding = 15;
	
	private boolean isDrawLine = true;

	public WeightView(Context context,
			ArrayList<HashMap<String, String>> weightList, int height) {
		super(context);
		this.mContext = context;
		this.viewHeight = height - 10;
		init(weightList);
	}

	public void init(ArrayList<HashMap<String, String>> weightList) {
		initList(weightList);
		// Integer division truncates before widening to float, so a viewHeight of 295 gives rows
		// of 29 px, not 29.5.
		eachHintHeight = viewHeight / lines;
		eachHintWeight = 70;
		
		int scrWidth = AppUtil.getScreenWidth(this) - ActivityUtils.dipTopx(mContext, 40);

		// weightList is dereferenced here without the null check that initList makes, so callers
		// must pass a non-null list.
		if(weightList.size() != 0) {
			// Five points need 70 * 4 + 30 = 310 px. Content that fits is stretched to the screen
			// width; wider content keeps its own width.
			int width = (int) eachHintWeight * (weightList.size() - 1) + padding * 2;
			if(width <= scrWidth) {//计算插件宽度是否小于屏幕宽度，如果是屏幕宽度，否则插件宽度
				viewWidth = scrWidth;
				isDrawLine = false;
			} else {
				viewWidth = width;
			}
		} else {
			viewWidth = scrWidth;
			isDrawLine = false;
		}
		
		ViewGroup.LayoutParams Params = new ViewGroup.LayoutParams(viewWidth, viewHeight);
		setLayoutParams(Params);
		// Must follow initList, because the scales depend on the minimum, maximum and first weight
		// that it sets.
		calculateWeight();
	}

	/**
	 * Each band keeps the largest excursion within three rows above the first weight and four rows
	 * below it. For example, 15 kg above at a fifth of a row per kg is exactly 3 rows, and 40 kg
	 * below at a tenth per kg is 4 rows. Past 60 kg above or 80 kg below, a fixed 0.5 px per kg
	 * applies instead.
	 */
	private void calculateWeight() {
		if (maxWeight - initWeight <= 3) {
			moreThanWeightHeight = eachHintHeight;
		} else if (maxWeight - initWeight <= 6) {
			moreThanWeightHeight = eachHintHeight / 2f;
		} else if (maxWeight - initWeight <= 15) {
			moreThanWeightHeight = eachHintHeight / 5f;
		} else if (maxWeight - initWeight <= 30) {
			moreThanWeightHeight = eachHintHeight / 10f;
		} else if (maxWeight - initWeight <= 45) {
			moreThanWeightHeight = eachHintHeight / 15f;
		} else if (maxWeight - initWeight <= 60) {
			moreThanWeightHeight = eachHintHeight / 20f;
		} else {
			moreThanWeightHeight = 0.5f;
		}
		
		if (initWeight - minWeight <= 4) {
			lessThanWeightHeight = eachHintHeight;
		} else if (initWeight - minWeight <= 8) {
			lessThanWeightHeight = eachHintHeight / 2f;
		} else if (initWeight - minWeight <= 20) {
			lessThanWeightHeight = eachHintHeight / 5f;
		} else if (initWeight - minWeight <= 40) {
			lessThanWeightHeight = eachHintHeight / 10f;
		} else if (initWeight - minWeight <= 60) {
			lessThanWeightHeight = eachHintHeight / 15f;
		} else if (initWeight - minWeight <= 80) {
			lessThanWeightHeight = eachHintHeight / 20f;
		} else {
			lessThanWeightHeight = 0.5f;
		}
	}

	/**
	 * The first entry's weight becomes initWeight, the level that every other point is measured
	 * against. For weights 60, 65 and 58 this gives init 60, max 65 and min 58. A missing or
	 * non-numeric weight makes Float.parseFloat throw.
	 */
	private void initList(ArrayList<HashMap<String, String>> weightList) {
		this.weightList = weightList;
		if (weightList != null) {
			count = weightList.size();
			if(count != 0) {
				maxWeight = Float.parseFloat(weightList.get(0).get("weight"));
				minWeight = maxWeight;
				initWeight = maxWeight;
			}
			for (int i = 0; i < count; i++) {
				float w = Float.parseFloat(weightList.get(i).get("weight"));
				if (minWeight > w) {
					minWeight = w;
				}
				if (maxWeight < w) {
					maxWeight = w;
				}
			}
		}
	}

	public int getViewWidth() {
		return viewWidth;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		canvas.drawColor(Color.WHITE);

		Paint mPaintGray = new Paint();
		mPaintGray.setAntiAlias(true);
		mPaintGray.setColor(Color.parseColor("#D9D9D9"));
		mPaintGray.setStyle(Paint.Style.FILL);
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		mPaintGray.setPathEffect(effects);
		mPaintGray.setStrokeWidth(0.5f);

		Paint mPaintGreen = new Paint();
		mPaintGreen.setAntiAlias(true);
		mPaintGreen.setColor(Color.parseColor("#287D7D"));
		mPaintGreen.setStyle(Paint.Style.STROKE);
		mPaintGreen.setStrokeWidth(2f);

		Paint mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setColor(Color.parseColor("#7f979b"));
		mPaintText.setTextSize(textSize);

		// The fill polygon starts on row 9 under the last point, runs left to the first point's x,
		// then climbs through every point. close() drops back to the start. With no points it is a
		// flat segment and fills nothing.
		Path path = new Path();
		path.moveTo(padding + eachHintWeight * (count - 1), (lines - 1)
				* eachHintHeight);
		path.lineTo(padding, (lines - 1) * eachHintHeight);
		// 绘制体重曲线
		for (int i = 0; i < count; i++) {
			float current = Float.parseFloat(weightList.get(i).get("weight"));
			float currentDiffer;
			// With 30 px rows, 65 kg gets the upper scale of 15 px per kg and sits 75 px above the
			// 120 px line. 58 kg gets the lower scale of 30 px per kg and sits 60 px below it.
			if (current - initWeight > 0) {
				currentDiffer = (current - initWeight) * moreThanWeightHeight;
			} else {
				currentDiffer = (current - initWeight) * lessThanWeightHeight;
			}

			path.lineTo(padding + eachHintWeight * i, eachHintHeight * 4
					- currentDiffer);
		}
		path.close();
		// 填充曲线下方的区域
		Paint bgColor = new Paint();
		bgColor.setAntiAlias(true);
		bgColor.setStyle(Paint.Style.FILL);
		bgColor.setColor(Color.parseColor("#f6fafb"));
		canvas.drawPath(path, bgColor);

		// Dashed gray lines span the full width at rows 1 to 9, and row 9 is drawn again as a
		// solid green line inset by the padding.
		for (int i = 0; i < lines; i++) {
			// 画横向刻度线，底部基线为绿色
			if (i < lines - 1) {
				canvas.drawLine(0, eachHintHeight * (i + 1), viewWidth,
						eachHintHeight * (i + 1), mPaintGray);
			}
			if (i == lines - 2) {
				canvas.drawLine(padding, (i + 1) * eachHintHeight, viewWidth
						- padding, (i + 1) * eachHintHeight, mPaintGreen);
			}
		}
		
		float lastCurrentDiffer = 0;
		// 绘制各数据点
		for (int i = 0; i < count; i++) {
			String current_sdate = weightList.get(i).get("sdate");
			float current = Float.parseFloat(weightList.get(i).get("weight"));
			float currentDiffer;
			// Repeats the fill pass's offset calculation so the circles and labels sit on the
			// shaded edge.
			if (current - initWeight > 0) {
				currentDiffer = (current - initWeight) * moreThanWeightHeight;
			} else {
				currentDiffer = (current - initWeight) * lessThanWeightHeight;
			}
			
			// 第一个点下方的竖线
			if (i == 0) {
				canvas.drawLine(padding, eachHintHeight * 4 + radius, padding,
						(lines - 1) * eachHintHeight, mPaintGreen);
			}
			
			// 最后一个特殊处理
			if (i == count - 1) {
				// 只有一个数据时的标签箭头
				if (i == 0) {
					// With a single point, the callout box spans from x = radius to 5 * padding,
					// and its tip points down to just above the point's circle.
					Path path1 = new Path();
					path1.moveTo(eachHintWeight * i + radius, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer + radius / 2);
					path1.lineTo(eachHintWeight * i + radius, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer - textSize - radius / 2);
					path1.lineTo(eachHintWeight * i + padding * 5, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer - textSize - radius / 2);
					path1.lineTo(eachHintWeight * i + padding * 5, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer + radius / 2);
					path1.lineTo(eachHintWeight * i + radius + padding, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer + radius / 2);
					path1.lineTo(eachHintWeight * i + padding, eachHintHeight * 4 - radius - currentDiffer);
					path1.lineTo(eachHintWeight * i - radius + padding, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer + radius / 2);
					path1.close();
					bgColor.setColor(Color.parseColor("#287C7C"));
					canvas.drawPath(path1, bgColor);
					
					canvas.drawText("当前", eachHintWeight * i + padding,
							(lines - 1) * eachHintHeight + eachHintHeight / 2, mPaintText);
					// The switch to white is for the weight printed inside the dark callout; no
					// text is drawn after it in this call.
					mPaintText.setColor(Color.WHITE);
					canvas.drawText(current + "公斤", eachHintWeight * i + padding,
							eachHintHeight * 4 - eachHintHeight / 2
							- currentDiffer - radius / 2, mPaintText);
				} else {
					// 最后一个数据的标签箭头
					Path path1 = new Path();
					// The box runs from 5 * radius left of eachHintWeight * i to 2 * padding past
					// it. In the wide case its right edge, 70 * (n - 1) + 30, equals viewWidth.
					path1.moveTo(eachHintWeight * i - radius * 5, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer + radius / 2);
					path1.lineTo(eachHintWeight * i - radius * 5, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer - textSize - radius / 2);
					path1.lineTo(eachHintWeight * i + padding * 2, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer - textSize - radius / 2);
					path1.lineTo(eachHintWeight * i + padding * 2, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer + radius / 2);
					path1.lineTo(eachHintWeight * i + radius + padding, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer + radius / 2);
					path1.lineTo(eachHintWeight * i + padding, eachHintHeight * 4 - radius - currentDiffer);
					path1.lineTo(eachHintWeight * i - radius + padding, eachHintHeight * 4 - eachHintHeight / 2 - currentDiffer + radius / 2);
					path1.close();
					bgColor.setColor(Color.parseColor("#287C7C"));
					canvas.drawPath(path1, bgColor);//填充矩形箭头
					
					canvas.drawText("当前", eachHintWeight * i - radius,
							(lines - 1) * eachHintHeight + eachHintHeight / 2, mPaintText);
					mPaintText.setColor(Color.WHITE);
					canvas.drawText(current + "公斤", eachHintWeight * i - radius * 4 - radius / 2,
							eachHintHeight * 4 - eachHintHeight / 2
							- currentDiffer - radius / 2, mPaintText);
				}
				// init clears this flag when the points fit the screen.
				if(isDrawLine) {
					canvas.drawLine(padding + eachHintWeight * i,
							eachHintHeight * 4 - currentDiffer + radius,
							padding + eachHintWeight * i, (lines - 1) * eachHintHeight,
							mPaintGreen);//最后一个点下方的竖线，内容超出屏幕宽度时才画
				}
			} else {
				// The other points print their weight above the point, then month/day and the year
				// one text line lower, starting padding px left of the point.
				canvas.drawText(current + "公斤", eachHintWeight * i,
						eachHintHeight * 4 - eachHintHeight / 2
								- currentDiffer, mPaintText);
				// 画时间
				canvas.drawText(getMonthDay(current_sdate), eachHintWeight * i,
						(lines - 1) * eachHintHeight + eachHintHeight / 2,
						mPaintText);
				canvas.drawText(getYear(current_sdate), eachHintWeight * i,
						(lines - 1) * eachHintHeight + eachHintHeight / 2
								+ textSize, mPaintText);
			}
			
			canvas.drawLine(padding + eachHintWeight * i, 0,
					padding + eachHintWeight * i, (lines - 1) * eachHintHeight,
					mPaintGray);//灰色竖线

			// 画点
			canvas.drawCircle(padding + eachHintWeight * i, eachHintHeight * 4
					- currentDiffer, radius, mPaintGreen);
			// 画线
			if (i != 0) {
				// This uses the previous point's offset, so lastCurrentDiffer must only be updated
				// after this step.
				canvas.drawLine(padding + eachHintWeight * (i - 1),
						eachHintHeight * 4 - lastCurrentDiffer,
						eachHintWeight * i + padding, eachHintHeight * 4
								- currentDiffer, mPaintGreen);
			}

			lastCurrentDiffer = currentDiffer;

		}
		canvas.save();
	}

	/**
	 * 截取月份和天数组成日期
	 * @param date
	 * @return
	 */
	private String getMonthDay(String date) {
		// Parsing month and day as integers drops leading zeros, so "03" becomes 3. A date shorter
		// than eight characters makes substring throw.
		String m = date.substring(4, 6);
		String d = date.substring(6, 8);
		String nDate = Integer.parseInt(m) + "/" + Integer.parseInt(d);
		return nDate;
	}

	/**
	 * 截取年份
	 * @param date
	 * @return
	 */
	private String getYear(String date) {
		String year = date.substring(0, 4);
		return year;
	}
}
