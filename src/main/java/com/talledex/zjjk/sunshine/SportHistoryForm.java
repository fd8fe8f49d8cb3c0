/*
 * Month calendar of sport history. The arrow buttons and swipes move CalendarView between months,
 * and each change calls back onCalendarDateChanged to update the title. Data replies reach the
 * screen through handler, which refreshes the named month or shows a message.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.view.CalendarView;
import com.talledex.zjjk.view.CalendarView.OnCalendarDateChangedListener;

import java.util.Calendar;

/**
 * 运动历史：按月显示达标日的日历，左右箭头或滑动切换月份。
 */
public class SportHistoryForm extends Activity implements OnClickListener,
		OnCalendarDateChangedListener {
	private CalendarView calendarView;
	private TextView monthText;

	/**
	 * 接收Cmd4D的结果：1 刷新该月(obj为"yyyyMM")，0 提示。CalendarView 在布局加载时就取它，所以必须先于
	 * setContentView 创建。
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// msg.obj must be a String month key, or the cast throws.
				calendarView.refresh((String) msg.obj);
			} else {
				// The message text is read from the Bundle key "message". A missing key gives
				// null, and toast ignores null.
				AppUtil.toast(msg.getData().getString("message"));
			}
		}
	};

	/**
	 * Gives out the single main-thread handler that delivers data results to this screen.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sport_history);
		calendarView = (CalendarView) findViewById(R.id.sport_history_calendar);
		monthText = (TextView) findViewById(R.id.sport_history_calendar_month);
		calendarView.setOnCalendarDateChangedListener(this);
		findViewById(R.id.sport_history_calendar_last_month).setOnClickListener(this);
		findViewById(R.id.sport_history_calendar_next_month).setOnClickListener(this);
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so +1 gives 1 to 12 for the title. Calling the listener
		// directly sets the first title without waiting for a change.
		onCalendarDateChanged(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sport_history_calendar_last_month) {
			calendarView.setLastMonth();
		} else {
			calendarView.setNextMonth();
		}
	}

	/** 箭头和滑动换月后都会调到这里 */
	@Override
	public void onCalendarDateChanged(int year, int month) {
		// Months under 10 get a leading zero: 3 becomes "03", while 11 stays "11".
		monthText.setText(year + "年" + (month < 10 ? "0" : "") + month + "月");
	}

	public void onBackImg(View v) {
		this.finish();
	}
}
