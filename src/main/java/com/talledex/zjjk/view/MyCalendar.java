/*
 * Builds a 42-cell, six-week grid for a month given as 1 to 12, Sunday first: leading cells hold
 * the previous month's last days, then come the month's own days, then the next month's days from
 * 1. getTileString reads the cell at (row, column) from a grid rebuilt on every call.
 */
package com.talledex.zjjk.view;

import java.util.Calendar;

class MyCalendar {
	int mYear, mMonth;
	int[] myMonthArray;

	public MyCalendar(int mYear, int mMonth) {
		this.mYear = mYear;
		this.mMonth = mMonth;
	}

	public int[] setTime(int mYear, int mMonth) {
		this.mYear = mYear;
		this.mMonth = mMonth;
		myMonthArray = getDayArray(this.mYear, this.mMonth);
		return myMonthArray;
	}

	public int getTileString(int i, int j) {
		return getTile(i, j);
	}

	private int getTile(int i, int j) {
		int[] intArray = getDayArray(mYear, mMonth);
		return intArray[i * 7 + j];
	}

	private static int[] getDayArray(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, 1);
		// Sunday is 1, so a month starting on Wednesday (4) gets 3 leading cells and its day 1 at
		// index 3.
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		int[] monthDay = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };// 每个月天数
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
			++monthDay[1];
		int[] days = new int[42];
		int dat = 1;
		int dat_temp;
		int h = 0;
		for (int i = day - 2; i >= 0; i--) {// 上个月
			// January borrows December's length for its leading cells.
			if (month - 1 == 0) {
				if (i == day - 2)
					h = monthDay[11];
				dat_temp = h;
				days[i] = dat_temp;
				--h;
			} else {
				if (i == day - 2)
					h = monthDay[month - 2];
				dat_temp = h;
				days[i] = dat_temp;
				--h;
			}
		}
		for (int i = day - 1; i < monthDay[month - 1] + day - 1; i++) {// 当前月
			dat_temp = dat;
			days[i] = dat_temp;
			++dat;
		}
		dat = 1;
		for (int i = monthDay[month - 1] + day - 1; i < days.length; i++) {// 下个月
			days[i] = dat;
			++dat;
		}
		return days;
	}
}
