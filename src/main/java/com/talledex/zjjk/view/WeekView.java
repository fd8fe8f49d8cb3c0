/*
 * Draws an 8-by-7 grid of square cells, one per entry of the list given to init, plus a
 * three-color legend above the grid. Each cell shows the week number in Chinese numerals and its
 * start-to-stop month/day range. Cell color depends on the entry's "currentWeek" flag, on whether
 * the week number appears in the dash-separated weekStr, and on whether the current week was
 * already passed in list order. init must be called before the first draw, since draw reads both
 * fields without null checks.
 */
package com.talledex.zjjk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;

public class WeekView extends View {

	private List<HashMap<String, String>> list;
	private String weekStr;
	private int width;

	private int hint = 2;
	private float wHeight = 0.0f;
	/**
	 * MT is the top margin in pixels above the grid, which also holds the legend; hint is the gap
	 * between cells.
	 */
	private int MT = (50);
	private int textSize = (20);

	public WeekView(Context context) {
		super(context);
	}

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(List<HashMap<String, String>> list, String weekStr) {
		this.list = list;
		this.weekStr = weekStr;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#E9E9E9"));
		mPaint.setStrokeWidth(10);
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);

		width = getWidth();
		// (width - 6) / 7 is integer division, so cells are whole pixels, for example a width of
		// 710 gives 704 / 7 = 100; cells are square.
		float wWidth = (width - hint * 3) / 7;
		wHeight = wWidth;
		// The light-gray background under all 56 cells shows through the hint-wide gaps as grid
		// lines.
		canvas.drawRect(0, MT, wWidth * 7, MT + wHeight * 8 + hint, mPaint);
		int n = 0;
		boolean currentWeek = false;
		// n counts the list entries used so far; only the first 56 entries get a cell, and cells
		// past the end of the list stay white and empty.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 7; j++) {
				if (n < list.size()) {
					String curStr = list.get(n).get("currentWeek");
					// The current week is blue; once it is seen, currentWeek stays true for the
					// rest of this draw.
					if (curStr != null && curStr.equals("1")) {
						mPaint.setColor(Color.parseColor("#22B7FD"));
						textPaint.setColor(Color.WHITE);
						currentWeek = true;
					} else {
						// Weeks before the current one are gray unless their 1-based number
						// appears in weekStr: "2-5" marks weeks 2 and 5 green. Each piece must
						// parse as an int.
						if (!currentWeek) {
							mPaint.setColor(Color.parseColor("#CECECE"));
							textPaint.setColor(Color.WHITE);
							if (!weekStr.equals("")) {
								String[] arr = weekStr.split("-");
								for (int k = 0; k < arr.length; k++) {
									if (Integer.parseInt(arr[k]) == n + 1) {
										mPaint.setColor(Color
												.parseColor("#91C46B"));
										textPaint.setColor(Color.WHITE);
										break;
									}
								}
							}
						} else {
							// Weeks after the current one look like empty cells: white with gray
							// text.
							mPaint.setColor(Color.WHITE);
							textPaint.setColor(Color.parseColor("#7f979b"));
						}
					}
				} else {
					mPaint.setColor(Color.WHITE);
					textPaint.setColor(Color.parseColor("#7f979b"));
				}
				// Each cell leaves a hint-wide gap on its left and top; only the last column also
				// trims its right edge.
				if (j == 0) {
					canvas.drawRect(j * wWidth + hint, MT + wHeight * i + hint,
							(j + 1) * wWidth, MT + wHeight * (i + 1), mPaint);
				} else if (j + 1 == 7) {
					canvas.drawRect(j * wWidth + hint, MT + wHeight * i + hint,
							(j + 1) * wWidth - hint, MT + wHeight * (i + 1),
							mPaint);
				} else {
					canvas.drawRect(j * wWidth + hint, MT + wHeight * i + hint,
							(j + 1) * wWidth, MT + wHeight * (i + 1), mPaint);
				}
				if (n < list.size()) {
					HashMap<String, String> map = list.get(n);
					textPaint.setTextSize(15);
					String weekName = changeNum(n + 1 + "") + "周";

					int x = 0;
					// Left indent is tuned by label length: a two-character name indents 10 px,
					// three characters 5 px, and four-character names such as 二十一周 get 0.
					if (weekName.length() == 2) {
						x = 10;
					} else if (weekName.length() == 3) {
						x = 5;
					}
					canvas.drawText(weekName, j * wWidth + hint + x,
							MT + wHeight * i + wHeight / 2f, textPaint);
					textPaint.setTextSize(11);
					// Text sizes are raw pixels. The length of the range string picks its indent,
					// from 5 px at 7 characters down to 2 px at 10; 11 characters keep 0.
					String time = getMonthDay(map.get("startDate")) + "-"
							+ getMonthDay(map.get("stopDate"));
					int xTime = 0;
					if (time.length() == 7) {
						xTime = 5;
					} else if (time.length() == 8) {
						xTime = 4;
					} else if (time.length() == 9) {
						xTime = 3;
					} else if (time.length() == 10) {
						xTime = 2;
					}
					// The range sits on a second baseline 17 px below the week name.
					canvas.drawText(time, j * wWidth + hint + xTime, MT
							+ wHeight * i + wHeight / 2f + 17, textPaint);
					n++;
				}
			}
		}
		// Legend squares are MT / 2 = 25 px wide in the band from MT / 4 = 12 to MT / 4 * 3 = 36
		// (integer division), at x positions tied to the cell width; each label starts 5 px right
		// of its square.
		mPaint.setColor(Color.parseColor("#22B7FD"));
		canvas.drawRect((hint + wWidth) * 3 - wWidth / 2, MT / 4,
				(hint + wWidth) * 3 - wWidth / 2 + MT / 2, MT / 4 * 3, mPaint);
		mPaint.setColor(Color.parseColor("#91C46B"));
		canvas.drawRect((hint + wWidth) * 4, MT / 4, (hint + wWidth) * 4 + MT
				/ 2, MT / 4 * 3, mPaint);
		mPaint.setColor(Color.parseColor("#CECECE"));
		canvas.drawRect((hint + wWidth) * 6 - wWidth / 2, MT / 4, (hint + wWidth)
				* 6 - wWidth / 2 + MT / 2, MT / 4 * 3, mPaint);
		textPaint.setColor(Color.parseColor("#7f979b"));
		textPaint.setTextSize(textSize);
		canvas.drawText("当前周", (hint + wWidth) * 3 - wWidth / 2 + 5 + MT / 2,
				MT / 4 * 3 - 2, textPaint);
		canvas.drawText("已完成", (hint + wWidth) * 4 + 5 + MT / 2, MT / 4 * 3 - 2,
				textPaint);
		canvas.drawText("未完成", + (hint + wWidth) * 6 - wWidth / 2 + 5 + MT
				/ 2, MT / 4 * 3 -2, textPaint);
	}

	/**
	 * Expects at least 8 characters, with the month at indexes 4–5 and the day at 6–7; parseInt
	 * drops leading zeros, so "03" and "09" give "3/9".
	 */
	private String getMonthDay(String date) {
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		String nDate = Integer.parseInt(month) + "/" + Integer.parseInt(day);
		return nDate;
	}

	/**
	 * Maps each digit to its Chinese numeral, with 0 mapped to 十, then fixes the tens. "23"
	 * becomes "二三" and then "二十三", "13" becomes "十三", "20" stays "二十", and "10" becomes "十". Input
	 * longer than two digits returns an empty string.
	 */
	private String changeNum(String resNum) {
		int num = Integer.parseInt(resNum);
		int count = resNum.length();
		if (count > 2)
			return "";

		String destNum = "";
		for (int i = 0; i < count; i++) {
			String strItem = resNum.substring(i, i + 1);
			switch (Integer.parseInt(strItem)) {
			case 0:
				destNum = destNum + "十";
				break;
			case 1:
				destNum = destNum + "一";
				break;
			case 2:
				destNum = destNum + "二";
				break;
			case 3:
				destNum = destNum + "三";
				break;
			case 4:
				destNum = destNum + "四";
				break;
			case 5:
				destNum = destNum + "五";
				break;
			case 6:
				destNum = destNum + "六";
				break;
			case 7:
				destNum = destNum + "七";
				break;
			case 8:
				destNum = destNum + "八";
				break;
			case 9:
				destNum = destNum + "九";
				break;
			}
		}

		if (num > 10 && num < 20) {
			String last = destNum.substring(1, 2);
			destNum = "十" + last;
		} else if (num >= 20 && (num % 10) != 0) {
			String one = destNum.substring(0, 1);
			String second = destNum.substring(1, 2);
			destNum = one + "十" + second;
		}
		if (num == 10) {
			destNum = "十";
		}
		return destNum;
	}
}
