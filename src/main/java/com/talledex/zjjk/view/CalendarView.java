/*
 * Draws a six-row, Sunday-first month grid in which days that have history records get a filled
 * circle, and runs of consecutive marked days in one row get a rounded bar. Marked days are kept
 * per month in map under keys made of the year and a two-digit month. setDataMap fills map from
 * HistoryRecordDAO and sends Cmd4D requests through the hosting SportHistoryForm's handler, and
 * refresh rereads the store for one key. setArray then copies the entries for the shown, previous
 * and next month into three 31-slot arrays, which onDraw and drawCircle read. Horizontal flings
 * reach the GestureDetector through dispatchTouchEvent and call setNextMonth or setLastMonth,
 * which rotate the three keys, keep the view between the registration month and the month the view
 * was created in, and redraw through setTime.
 */
package com.talledex.zjjk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.talledex.zjjk.cmd.impl.Cmd4D;
import com.talledex.zjjk.db.HistoryRecordDAO;
import com.talledex.zjjk.entity.HistoryVo;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.sunshine.SportHistoryForm;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *做历史记录数据时-自定义日历的view
 *
 */
public class CalendarView extends View implements GestureDetector.OnGestureListener{
	
	/**
	 * Receives every touch event from dispatchTouchEvent; this view is its listener, and onFling
	 * is the only callback that acts.
	 */
	private GestureDetector gd;
	private Toast toast; 
	//数据日期map集合key为某个月,value为某个月里有起床日的集合
	private Map<String, List<Integer>> map;
	//星期块,日期块的尺寸
	private float mHeight,mWidth;
	//整个日历的尺寸
	private float mOutHeight,mOutWidth;
	//为字那里偏移的距离
	private final float OFFSET = getResources().getDimension(R.dimen.sun_histpry_yellow_excursion_value);
	//当前日期
	private static int mYear,mMonth;
	//注册日期
	private int loginYear;
	/**
	 * Set by dataMap from the registration setting; setLastMonth will not move to any month before
	 * loginYear/loginMonth.
	 */
	private int loginMonth;
	//起始手机时间
	private int year,Mymonth;
	//当前日历所在月的所有日期
	private String months=null;
	//当前月,下一月,上一月的key
	private String currentKey,nextKey,lastKey;
	/**
	 * The constructor's context cast to SportHistoryForm; init reads the handler from it, so it
	 * must be assigned before init runs.
	 */
	private SportHistoryForm form;
    //画笔
	private Paint backgroundPaint,circlePaint,hilitePaint,lightPaint,darkPaint,bigNumberPaint,numberPaint;
	//侦听器
	private OnCalendarDateChangedListener onCalendarDateChangedListener;
    //日历的算法
	private MyCalendar mMyCalendar;
	//获取当前日期
	Calendar calendar=Calendar.getInstance();
	//当前月日期数组
	private int[] currentMonth=new int[31];
	//上一月日期数组
	private int[] lastMonthDay=new int[31];
	//下一月日期数组
	private int[] nextMonthDay=new int[31];
	//定义每个月的天数
	private int[] monthDay=new int[]{31,28,31,30,31,30,31,31,30,31,30,31};
	//画圆的数据集合
	private List<Map<String, Float>> circleList=new ArrayList<Map<String, Float>>();
	//画椭圆的数据集合
	private List<Map<String, Float>> ellipseList=new ArrayList<Map<String, Float>>();
	/**
	 * Handler passed to Cmd4D requests; init overwrites it with the form's handler.
	 */
	private Handler handler;

	/**
	 * Each constructor records the current year and month twice: year and Mymonth stay fixed as
	 * the latest month setNextMonth allows, while mYear and mMonth follow the month on screen. The
	 * handler argument is not stored; init takes the handler from the form instead.
	 */
	public CalendarView(Context context, Handler handler) {
		super(context);
		year=calendar.get(Calendar.YEAR);
		mYear=year;
		// Calendar.MONTH counts from 0, so adding 1 gives the 1..12 months used in keys, monthDay
		// indices and labels.
		Mymonth=calendar.get(Calendar.MONTH)+1;
		mMonth=Mymonth;
		mMyCalendar=new MyCalendar(year, Mymonth);
		gd=new GestureDetector(this);
		form = (SportHistoryForm)context;
		dataMap();
		init(year, Mymonth);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		year=calendar.get(Calendar.YEAR);
		mYear=year;
		Mymonth=calendar.get(Calendar.MONTH)+1;
		mMonth=Mymonth;
		dataMap();
		mMyCalendar=new MyCalendar(year, Mymonth);
		gd=new GestureDetector(this);
		form = (SportHistoryForm)context;
		init(year, Mymonth);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		year=calendar.get(Calendar.YEAR);
		mYear=year;
		Mymonth=calendar.get(Calendar.MONTH)+1;
		mMonth=Mymonth;
		mMyCalendar = new MyCalendar(year, Mymonth);
		gd = new GestureDetector(this);
		dataMap();
		form = (SportHistoryForm)context;
		init(year, Mymonth);
	}  //end constructor
	  
	/**
	 * 分解用户注册的日期
	 */
	@SuppressLint("UseValueOf")
	private void dataMap(){
		// The stored string must begin with a four-digit year followed by a two-digit month,
		// parsed from characters 0-3 and 4-5. When the setting is absent, today's date formatted
		// by AppUtil is used, so the earliest reachable month is the current one.
		String data = SettingDAO.getSettingString("registdate", AppUtil.formatDate2(new Date()));
		String year = data.substring(0, 4);
		String month = data.substring(4, 6);
		Integer monthValue = new Integer(month);
		Integer years  = new Integer(year);
		loginYear=years;
		loginMonth=monthValue;
	}
	/**
	 * 当view发生改变时
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// w and h are ints, so the divisions truncate before the result becomes a float: a 705 px
		// width gives 100 px columns and leaves 5 px unused. The height is split into eight rows,
		// but only six hold dates (mOutHeight); the weekday header uses OFFSET above them.
		mWidth=w/7;
		mHeight=h/8;
		mOutWidth=this.getWidth();
		mOutHeight=mHeight*6;
    }
	
	/**
	 * @param year
	 * @param month
	 */
	private void init(int year,int month){
		//初始化月份
		if (month>9) {
			// Months below 10 get a leading 0 so every key has the same width; month 3 gives the
			// year followed by "03".
			months=""+year+month;
		}else{
			months=""+year+"0"+month;
		}
		// months is written only here, so it keeps the key of the month the view was created in;
		// setDataMap compares keys against it.
		this.currentKey = months;
			
		//初始化map
		if (map!=null) {
			map.clear();
		}
		// A new map drops the marks of any month loaded before.
		map = new HashMap<String, List<Integer>>();
		//上一个月
		if (mMonth==1) {
			// January's previous month is December of the year before; other months use the same
			// two-digit padding as months.
			lastKey = "" +(mYear - 1) + "12";
		}else{
			if (month-1>9) {
				lastKey = "" + mYear+(month-1);
			}else{
				lastKey = "" + mYear+"0"+(month-1);
			}
		}
		//下个月
		if (mMonth==12) {	
			// December's next month is January of the following year.
			nextKey = "" + (mYear +1) + "01";
		}else{
			if (month+1>9) {
				nextKey = "" + mYear+(mMonth+1);
			}else{
			nextKey = "" + mYear+"0"+(mMonth+1);
			}
		}
		//初始化handler
		handler = form.getHandler();
		//初始化map sign
		setDataMap(handler, currentKey);
		setDataMap(handler, lastKey);
		// 本地已有的标记先显示，服务器的结果到了再由 refresh 更新
		setArray();
	}                                                               
     /**
      * 画日历的布局
      */
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		 // initPaint rebuilds every paint on each draw.
		 super.onDraw(canvas); 
         initPaint();
         //绘制背景
         canvas.drawRect(0, 0, mOutWidth, mOutHeight+OFFSET, backgroundPaint);
         //绘制线条
         for (int i = 0; i < 7; i++) {
        	 // Of the seven positions, only the line under the header (i == 0) and the line under
        	 // the sixth row (i == 6) are drawn.
        	 if(i==0||i==6){
        		 canvas.drawLine(0, mHeight*i+OFFSET, mOutWidth,mHeight*i+OFFSET, lightPaint);	 
        	 }
         }                                                                              
         //绘制圆圆数据
		ellipseList.clear();
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 7; j++) {
				// ellipseList gets 7 x 7 cell rectangles, indexed row*7+column and inset
				// horizontally by the circle gap; ellipse reads the left edge of a run's first
				// cell and the right edge of its last.
				float x1 = getResources().getDimension(R.dimen.sun_histpry_yellow_circle_gap)+ j * mWidth;
				float y1 = i * mHeight + OFFSET;
				float x2 = (j + 1) * mWidth - getResources().getDimension(R.dimen.sun_histpry_yellow_circle_gap);
				float y2 = (i + 1) * mHeight + OFFSET;
				Map<String, Float> map = new HashMap<String, Float>();
				map.put("x1", x1);
				map.put("y1", y1);
				map.put("x2", x2);
				map.put("y2", y2);
				ellipseList.add(map);
			}
		}
         //获取paint的参数
         FontMetrics fontMetrics=bigNumberPaint.getFontMetrics();
         //绘制文本左右居中
         float x=mWidth/2f;
         //绘制文本上下居中数据的
         float y=mHeight/2f-(fontMetrics.ascent+fontMetrics.descent)/2;
         // 绘制标记
         int biaoji = 0;
         //画圆的数据
  		circleList.clear();
  		for (int i = 0; i < 6; i++) {
  			for (int j = 0; j < 7; j++) {
  				float x1 = j * mWidth;
  				// circleList gets one centre point per cell of the 6 x 7 grid, indexed
  				// row*7+column from 0 to 41, the same cell numbering that drawCircle passes to
  				// circle and ellipse.
  				float y1 = i * mHeight + OFFSET;
  				float x2 = x1+mWidth*0.5f;
  				float y2 = y1+mHeight*0.5f;
  				Map<String, Float> map = new HashMap<String, Float>();
  				map.put("x", x2);
  				map.put("y", y2);
  				circleList.add(map);
  			}
  		}
  		//调用画圆的方法
  		drawCircle(canvas);
         for(int i=0;i<6;i++){
          	for(int j=0;j<7;j++){
          		//绘制文本
                float x1=j*mWidth+x;
          		// y centres the text vertically: ascent is negative, so mHeight/2 -
          		// (ascent+descent)/2 places the middle of the glyphs at the middle of the cell
          		// before OFFSET shifts it below the header.
          		float y1=i*mHeight+y;
          		 // biaoji records which month the cells belong to: 0 until the first cell numbered
          		 // 1, then 1, then 2 after the second 1. Days of months 0 and 2 are drawn dark,
          		 // current-month days in bigNumberPaint, and a day whose slot in the matching
          		 // array holds its own number is marked and drawn white over its shape.
          		 int day = mMyCalendar.getTileString(i, j);
          		 // 绘制当前月的上一个月的时
          		 if(day != 1 && biaoji == 0){
                    // setArray stores day 29 at slot 28, so a marked 29th passes this test and is
                    // drawn with the white numberPaint.
                    if(lastMonthDay[day-1] == day){
             			String str =day+"";
                 		canvas.drawText(str, x1, y1+OFFSET, numberPaint);
                    }else{
                 		String str =day+"";
                 		canvas.drawText(str, x1, y1+OFFSET, darkPaint);
                    }
     			// 绘制当前月的第一天
         		}else if(day == 1 && biaoji == 0){
          			if(currentMonth[0] == 1){
          				String str =day+"";
                 		canvas.drawText(str, x1, y1+OFFSET, numberPaint);
                 	}else{
                 		String str =day+"";
                 		canvas.drawText(str, x1, y1+OFFSET, bigNumberPaint);
                 	}
          			biaoji = 1; //置成1
          			// 绘制当前月
          		}else if(day != 1 && biaoji == 1){
          			if(currentMonth[day-1] == day){
             			String str =day+"";
                 		canvas.drawText(str, x1, y1+OFFSET, numberPaint);
                    }else{
                 		String str =day+"";
                 		canvas.drawText(str, x1, y1+OFFSET, bigNumberPaint);
                    }
 
        		}else if(day == 1 && biaoji == 1){
        			if(nextMonthDay[0] == 1){
          				String str =day+"";
                 		canvas.drawText(str, x1, y1+OFFSET, numberPaint);
                 	}else{
                 		String str =day+"";
                 		canvas.drawText(str, x1, y1+OFFSET, darkPaint);
                 		
                 	}
      				biaoji = 2; //置成2
     				// 绘制下一个月的
     			}else if(day != 1 && biaoji == 2){	
     				if(nextMonthDay[day-1] == day){
             			String str =day+"";
                 		canvas.drawText(str, x1, y1+OFFSET, numberPaint);
                    }else{
                 		String str =day+"";
                 		canvas.drawText(str, x1, y1+OFFSET, darkPaint);
                    }
   				
        		}
          	}
         }
         // Titles run Sunday to Saturday, matching the DAY_OF_WEEK offset drawCircle uses; the
         // baseline sits at 0.6 of the header height.
         canvas.drawText("日", 0*mWidth+x, OFFSET*0.6f, darkPaint);
         canvas.drawText("一", 1*mWidth+x, OFFSET*0.6f, darkPaint);
         canvas.drawText("二", 2*mWidth+x, OFFSET*0.6f, darkPaint);
         canvas.drawText("三", 3*mWidth+x, OFFSET*0.6f, darkPaint);
         canvas.drawText("四", 4*mWidth+x, OFFSET*0.6f, darkPaint);
         canvas.drawText("五", 5*mWidth+x, OFFSET*0.6f, darkPaint);
         canvas.drawText("六", 6*mWidth+x, OFFSET*0.6f, darkPaint);
         
	     
	    	 
	}
	
	/**
	 * 初始化画笔
	 */
	private void initPaint(){
		backgroundPaint=new Paint();
		hilitePaint=new Paint();
		lightPaint=new Paint();
		darkPaint=new Paint();
		bigNumberPaint=new Paint();
		circlePaint = new Paint();
		numberPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		hilitePaint.setColor(this.getResources().getColor(R.color.calendar_week_title_color));
		lightPaint.setColor(this.getResources().getColor(R.color.calendar_leptonema_color));
		bigNumberPaint.setColor(this.getResources().getColor(R.color.calendar_data_text_color));
		darkPaint.setColor(this.getResources().getColor(R.color.calendar_week_title_color));
		circlePaint.setColor(this.getResources().getColor(R.color.calendar_circle_color));
		// White numberPaint is for marked days, so their digits show over the circlePaint shapes,
		// which drawCircle paints before the text.
		numberPaint.setColor(Color.WHITE);
		darkPaint.setTextSize(this.getResources().getDimension(R.dimen.sun_history_yellow_text_size));
		darkPaint.setAntiAlias(true);
		darkPaint.setTextAlign(Align.CENTER);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setAntiAlias(true);
		bigNumberPaint.setTextSize(this.getResources().getDimension(R.dimen.sun_history_yellow_text_size));
		bigNumberPaint.setAntiAlias(true);
		bigNumberPaint.setTextAlign(Align.CENTER);
		bigNumberPaint.setStyle(Paint.Style.STROKE);
		numberPaint.setTextSize(this.getResources().getDimension(R.dimen.sun_history_yellow_text_size));
		numberPaint.setAntiAlias(true);
		numberPaint.setTextAlign(Align.CENTER);
		numberPaint.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * mYear and mMonth are static, so this changes the month held by every CalendarView;
	 * invalidate only schedules onDraw.
	 */
	public void setTime(int year,int month){
		mYear=year;
		mMonth=month;
		mMyCalendar=new MyCalendar(mYear, mMonth);
		this.invalidate();
	}
	
	/**
	 * Returning false does not stop gd from seeing the rest of the gesture, because
	 * dispatchTouchEvent hands it every event and onTouchEvent keeps the stream coming.
	 */
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * 上一个月
	 */
	synchronized public String setLastMonth() {
		//取消上一个toast
		if (toast !=null ) {
			toast.cancel();
		}
		int tYear;
		int tMonth;
		//判断月份
		if (mMonth==1) {
			tYear=mYear-1;
			tMonth=12;
		}else{
			tYear=mYear;
			tMonth=mMonth-1;
		}
		//判断是否已经注册了
		String str=null;
		// With registration in month 3 of some year, moving back from month 3 of that year targets
		// month 2, which fails the second test; a message is shown and null is returned.
		if (tYear>=loginYear&&!(tYear==loginYear&&tMonth<loginMonth)) {
			mYear=tYear;
			mMonth=tMonth;
			//改变key的值
			nextKey = currentKey;
			currentKey = lastKey;
			if (mMonth==1) {
				lastKey = "" + (mYear - 1) + "12";
			}else{
				if (mMonth-1>9) {
					lastKey = "" + mYear+(mMonth-1);
				}else{
					lastKey = "" + mYear+"0"+(mMonth-1);
				}
			}
			//获取calendar的时间
			int yearTemp = calendar.get(Calendar.YEAR);
			int monthTemp = calendar.get(Calendar.MONTH) + 1;
			// setDataMap stores only non-empty lists, so a month with no records has no entry and
			// is requested again on each visit.
			if (map.get(lastKey)==null) {
				if ((mMonth <= monthTemp&& mYear == yearTemp)
						|| (mYear < yearTemp)) {
					
					setDataMap(handler, lastKey);
				}
			}
			
			//重新构建日期数据
			str = lastMonth();
		}else{
			if (toast==null) {
				toast=new Toast(getContext());
			}
			AppUtil.toast("没有了");

		}
		// Returns the label from lastMonth, or null when the move was refused.
		return str;
	}
	/**
	 * 刷新数据
	 */
	synchronized public void refresh(String key) {
		// Only a non-empty list replaces the entry; an empty result keeps the marks already held
		// for key. setArray and setTime then show the change.
		List<HistoryVo> list = HistoryRecordDAO.getInstance().getHistoryRecord(key);
		if (list != null && list.size() != 0) {
			List<Integer> sign = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				HistoryVo vo =list.get(i);
				sign.add(Integer.valueOf(vo.day));
			}
			map.put(key, sign);
		}
		setArray();
		//刷新当前界面
		if (mYear != 0) {
			// mYear is static and stays 0 until a constructor has run.
			setTime(mYear, mMonth);
		}
	}
	
	/**
	 * 下一个月
	 */
	synchronized public String setNextMonth(){
		//取消上一个toast
		if (toast !=null ) {
			toast.cancel();
		}
		int tYear;
		int tMonth;
		//判断月份
		if (mMonth==12) {
			tYear=mYear+1;
			tMonth=1;
		}else{
			tYear=mYear;
			tMonth=mMonth+1;
		}
		//下一个月还没有来
		String str=null;
		// With the view created in month 12 of some year, moving forward targets month 1 of the
		// next year, which fails tYear <= year.
		if (tYear<=year&&!(tYear==year&&tMonth>Mymonth)) {
			mYear=tYear;
			mMonth=tMonth;
			//改变key的值
			lastKey = currentKey;
			currentKey = nextKey;
			if (mMonth==12) {
				nextKey = "" + (mYear + 1) + "01";
			}else{
				if (mMonth+1>9) {
					nextKey = "" + mYear+(mMonth+1);
				}else{
					nextKey = "" + mYear+"0"+(mMonth+1);
				}
			}
			//只获取起始手机时间以前的月份数据
			if (map.get(nextKey)==null) {
				// Only months up to the start month are fetched; once the start month is shown,
				// nextKey is a later month and setDataMap returns at its first check.
				if ((mMonth <= Mymonth&& mYear == year)
						|| (mYear < year)) {
					
					setDataMap(handler, nextKey);
				}
			}
			//新构建日期数据
			str=nextMonth();
		}else{
			if (toast==null) {
				toast=new Toast(getContext());
			}
			AppUtil.toast("下个月还没有到来");
		}
		return str;
	}

	/**
	 * 滑动事件
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A finger moving left by more than 20 px shows the next month and one moving right shows
		// the previous one; velocity is ignored and the returned labels are dropped.
		if( e1.getX() - e2.getX() > 20){
			setNextMonth();
		}else if(e1.getX() - e2.getX() < -20){
			setLastMonth();
		}	
		
		return false;
	}


	public void onLongPress(MotionEvent arg0) {
		
	}
	
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}
	
	public void onShowPress(MotionEvent arg0) {
		
	}
	
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	/**
	 * @return
	 */
	public String lastMonth(){
		//初始化当前月份的组
		setArray();
		//界面的重新刷新
		if (mYear != 0) {
			// lastMonth and nextMonth have the same body: rebuild the arrays, redraw, notify the
			// listener, return the label.
			setTime(mYear, mMonth);
		}
		if (onCalendarDateChangedListener!=null) {
			onCalendarDateChangedListener.onCalendarDateChanged(mYear, mMonth);
		}
		String date;
		// Months up to 9 are padded, so month 3 gives the year, "年", "03" and "月".
		if (mMonth<=9) {
			date=""+mYear+"年"+"0"+mMonth+"月";
		}else{
			date=""+mYear+"年"+mMonth+"月";
		}
		return date;
	}
	
	/**
	 * @return
	 */
	public String nextMonth(){
		//初始化当前月份的组
		setArray();
		//界面的重新刷新
		if (mYear != 0) {
			setTime(mYear, mMonth);
		}
		if (onCalendarDateChangedListener!=null) {
			onCalendarDateChangedListener.onCalendarDateChanged(mYear, mMonth);
		}
		String date;
		if (mMonth<=9) {
			date=""+mYear+"年"+"0"+mMonth+"月";
		}else{
			date=""+mYear+"年"+mMonth+"月";
		}
		return date;
	}
	
	/**
	 * 初始化月份数据集合
	 */
	public void setArray(){
		// map is null only before init. All three arrays are cleared before filling, so marks from
		// a month shown earlier cannot remain.
		if (map!=null) {
			//当前月份的
			List<Integer> sign1 = map.get(currentKey);
			clear(currentMonth);
			//上一月份的
			clear(lastMonthDay);
			if (sign1!=null&&sign1.size()!=0) {
				for (int j = 0; j < sign1.size(); j++) {
					int k = sign1.get(j);
					// Each day k must lie in 1..31. A list [3, 4] sets currentMonth[2]=3 and
					// currentMonth[3]=4 and leaves every other slot 0, and any non-zero slot
					// counts as marked.
					currentMonth[k-1] = k;
				}
			}
			//上一月份的
			List<Integer> sign2 = map.get(lastKey);
			clear(nextMonthDay);
			if (sign2!=null&&sign2.size()!=0) {
				for (int j = 0; j < sign2.size(); j++) {
					int k = sign2.get(j);
					lastMonthDay[k-1] = k;
				}
			}
			//下一月份的
			List<Integer> sign3 = map.get(nextKey);
			if (sign3!=null&&sign3.size()!=0) {
				for (int j = 0; j < sign3.size(); j++) {
					int k = sign3.get(j);
					nextMonthDay[k-1] = k;
				}
			}
		}
	}
	/**
	 * 通过handler获取数据
	 */
	synchronized public void setDataMap(Handler handler ,String key){
		// && binds tighter than ||, so this returns before init has set months, and for the next
		// month while the start month is shown, since that month lies after the start.
		if (months==null||months.equals(currentKey)&&key.equals(nextKey)) {
			
			return;
		}
		List<HistoryVo> list = HistoryRecordDAO.getInstance().getHistoryRecord(key);
		//当前月就请求服务器
		if (key.equals(months)) {
			// The start month is requested from the server even when the local store already has
			// records for it.
			Cmd4D.execute(handler, key);
		}
		if (list==null||list.size()==0) {
			//非当前月就去请求服务器
			if (!key.equals(months)) {
				// Any other month is requested only when the store has no records for it.
				Cmd4D.execute(handler, key);
			}
			// The store is read again after the request, and whatever it holds at that moment is
			// used.
			list = HistoryRecordDAO.getInstance().getHistoryRecord(key);
		}
		if (list!=null&&list.size()!=0) {
			List<Integer> sign = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				HistoryVo vo =list.get(i);
				sign.add(Integer.valueOf(vo.day));
			}
			// Empty results add no entry, so callers' map.get(key) == null checks still trigger a
			// later fetch.
			map.put(key, sign);
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Claiming every event keeps the move and up events arriving, so gd can detect a fling.
		return true;

	}
	/**
     * 画椭圆和圆
     * @param canvas
     */
    private void drawCircle(Canvas canvas){
    	// day.length is the number of grid cells, whose indices run to day.length-1. calendar
    	// months count from 0, and mDay is 1 for Sunday through 7 for Saturday, so the first
    	// mDay-1 cells belong to the previous month.
    	int[] day=mMyCalendar.setTime(mYear, mMonth);
    	calendar.set(mYear, mMonth-1, 1);
    	int mDay=this.calendar.get(Calendar.DAY_OF_WEEK);
    	//记录符号的集合
    	List<Integer> sign=new ArrayList<Integer>();
    	//计算平年闰年
    	if ((mYear%4==0&&mYear%100!=0)||mYear%400==0) {
    		// February becomes 29 days for this call only; the array is rebuilt at the end of the
    		// method.
    		monthDay[1]=monthDay[1]+1;
		}
    	//判断数据标记的两个月份的开始和结束
    	int start=0;
    	// end+1 is the number of trailing cells: with 42 cells and a 30-day month starting on
    	// Wednesday (mDay 4), end = 42-4-30 = 8, so nine cells from the next month fill cells 33
    	// to 41.
    	int end=day.length-mDay-monthDay[mMonth-1];
    	int j=0;
    	//获取上一月的月份
    	int lastMonth=getLastMonth(mMonth);
    	// i indexes lastMonthDay (day i+1) and j is the cell: with a 31-day previous month and
    	// mDay 4, i runs from 28 to 30, so days 29 to 31 fall in cells 0 to 2.
    	for(int i=monthDay[lastMonth-1]-(mDay-1);i<monthDay[lastMonth-1]&&j<=mDay-1;i++,j++){
    		// sign holds the cells of a pending run of consecutive marked days. A run is flushed
    		// as a circle if it has one cell and as a bar from its first to its last cell
    		// otherwise. Cells 6, 13, 20, 27, 34 and 41 end a row, so a run is flushed there and
    		// never wraps.
    		if(lastMonthDay[i]!=0){
    			// When the last leading day and the current month's 1st are both marked, the cell
    			// stays pending so the bar continues into the 1st. Otherwise a marked day joins or
    			// starts a run, which is flushed once the following day is unmarked.
    			boolean is=ellipseData(lastMonthDay, i);
    	   		//前月里右边：当前月1日有标记时，这一段接到当前月里
        		if (j>=mDay-1-1&&currentMonth[0]!=0) {
						//第二行结束和最后一行
        				sign.add(Integer.valueOf(j));
						if(j==6||j==13||j==20||j==27||j==34||j==41){
							int startX = 0,endX = 0;
							for (int k = 0; k < sign.size(); k++) {
								int temp=sign.get(k).intValue();
								if (k==0&&start==0) {
									//赋昨天开始值
									startX=sign.get(k).intValue();
									start=1;
								}
								if (temp==0&&start==1) {
									//赋昨天结束值
									endX=sign.get(k-1);
									start=0;
								}
							}
							//画圆
							if (sign.size()==1) {
								circle(canvas, sign.get(0));
							}else{
								//画椭圆
								ellipse(canvas, startX, endX);	
							}
	    		    		sign.clear();
	    				}
				//当前月日历
        		}else{
					if (is||sign.size()!=0) {
					   //第一天,第七天和第二天后的第一天
						if (j==6||j== 13||j== 20||j== 27||j== 34||j==41)  {
							sign.add(Integer.valueOf(j));
							int startX = 0,endX = 0;
							for (int k = 0; k < sign.size(); k++) {
								int temp=sign.get(k).intValue();
								if (k==0&&start==0) {
									//赋昨天开始值
									startX=sign.get(k).intValue();
									start=1;
								}
								if (temp==0&&start==1) {
									//赋昨天结束值
									endX=sign.get(k-1);
									start=0;
								}
							}
							//画圆
							if (sign.size()==1) {
								circle(canvas, sign.get(0));
							}else{
								//画椭圆
								ellipse(canvas, startX, endX);	
							}
	    		    		sign.clear();
						}else{
							sign.add(Integer.valueOf(j));
							boolean islast=ellipseData(lastMonthDay, i);
							if (!islast) {
								int[] is1 = getFirst(sign);
								int startX=is1[0];
								int endX=is1[1];
								//画圆
								if (sign.size()==1) {
									//画圆
									circle(canvas, sign.get(0));
								}else{
									//画椭圆
									ellipse(canvas, startX, endX);	
								}
	        		    		sign.clear();
							}
								
						}
	        			
	        		}else{
						//画圆
						circle(canvas, j);
	        		}
	        			
        		} 
       		

			}
		}
		//当前月里面
    	for(int i=0; i < monthDay[mMonth-1] ; i++){
    		// h is the cell of day i+1: with mDay 4, day 1 sits in cell 3.
    		int h = i + (mDay-1);
    		if(currentMonth[i]!=0){
    			boolean is=ellipseData(currentMonth, i);
        		//判断是不是数据组中的最后一天
        		if (i<monthDay[mMonth-1]-1) {
					//判断符是不是在当前月日历里
        			if (is||sign.size()!=0) {
						//双周结束日
        				if (h==6||h==13||h==20||h==27||h==34||h==41) {
							//开始添符号
        					sign.add(Integer.valueOf(h));
        					int[] is1 = getFirst(sign);
        					int startX=is1[0];
        					int endX=is1[1];
							//画圆
							if (sign.size()==1) {
								//画圆
								circle(canvas, sign.get(0));
							}else{
								//画椭圆
								ellipse(canvas, startX, endX);	
							}
	    		    		sign.clear();
						}
        				else{
        					sign.add(Integer.valueOf(h));
    						boolean islast=ellipseData(currentMonth, i);
    						if (!islast) {
    							int[] is1 = getFirst(sign);
    							int startX=is1[0];
    							int endX=is1[1];
    							//画圆
    							if (sign.size()==1) {
    								//画圆
    								circle(canvas, sign.get(0));
    							}else{
    								//画椭圆
    								ellipse(canvas, startX, endX);	
    							}
    	        		    	sign.clear();	
							}        		 				
        				}
					}else{	
						//画圆
						circle(canvas, h);
					}
        		}else {
					//判断开始有符号,且里面符号在当前月的最后一天
        			if (nextMonthDay[0]!=0||sign.size()!=0) {
						//判断是否连续到了结束第一天
        				sign.add(h);
						// 下月1日没有标记时这一段到此为止
						if (nextMonthDay[0]==0||h==6||h==13||h==20||h==27||h==34||h==41) {
							int[] is1 = getFirst(sign);
	        				int startX=is1[0];
	        				int endX=is1[1];
	        				//画圆
							if (sign.size()==1) {
								//画圆
								circle(canvas, sign.get(0));
							}else{
								//画椭圆
								ellipse(canvas, startX, endX);	
							}
	    		    		sign.clear();
						}
			
					}else{
						//画圆
						circle(canvas, h);
					}
        		}
        		
        	}
		} 
    	//下一个月
    	for (int i = 0; i <= end; i++) {
    		// lastday-1 is the cell: in the example above, i = 0 gives lastday 34 and cell 33, the
    		// same as mDay-1+i+monthDay[mMonth-1] = 3+0+30.
    		int lastday=day.length-end+i;
    		if (nextMonthDay[i]!=0) {
    			boolean is=ellipseData(nextMonthDay, i);
    			//是不是在当前月日历中
    			if (is||sign.size()!=0) {
    				//判断是不是单周的第一天
    				if (lastday-1==6||lastday-1==13||lastday-1==20||lastday-1==27||lastday-1==34||lastday-1==41) {
    					// A run carried over from the current month's last day continues here in
    					// the same sign list.
    					sign.add(Integer.valueOf(mDay-1+i+monthDay[mMonth-1]));
    					int[] is1 = getFirst(sign);
    					int startX=is1[0];
    					int endX=is1[1];
						if (sign.size()==1) {
							//画圆
							circle(canvas, sign.get(0));
						}else{
							//画椭圆
							ellipse(canvas, startX, endX);	
						}
    					sign.clear();   
					}else{
						sign.add(Integer.valueOf(mDay-1+i+monthDay[mMonth-1]));
						boolean islast=ellipseData(nextMonthDay, i);
						if (!islast) {
							int[] is1 = getFirst(sign);
	    					int startX=is1[0];
	    					int endX=is1[1];
	    					if (sign.size()==1) {
								//画圆
	    						circle(canvas, sign.get(0));
							}else{
								//画椭圆
								ellipse(canvas, startX, endX);	
							}
	    					sign.clear();
						}
						
					}
    				
				}else {
					//画圆
					circle(canvas, lastday-1);
				}
    		}
		}
    	//还原monthday的值
    	monthDay=new int[]{31,28,31,30,31,30,31,31,30,31,30,31};
    }
    /**
     * 获取一个集合里的开始值和结束值
     * @param list
     * @return
     */
    private int[] getFirst(List<Integer> list){
    	// list must not be empty; every caller adds a cell just before calling.
    	int[] result=new int[2];
    	int start=list.get(0);
		int end=list.get(list.size()-1);
		result[0]=start;
		result[1]=end;
		return result;
    }
    
    private int[] clear(int[] day){
    	// A slot of 0 means unmarked for every reader of these arrays.
    	for (int j= 0; j< day.length; j++) {
			day[j]=0;
		}
    	return day;
    }
    /**
     * 是否在同一内侧
     * @param days
     * @param i
     * @return
     */
    private boolean ellipseData(int[] days,int i){
    	//下一个数据为空就画圆否则画椭圆
		boolean is=false;
		// True when the slot after i exists and is marked. Index 30 has no successor, so the 31st
		// never continues a run inside its own array.
		if (days.length-1>i&&days[i+1]!=0) {
			is=true;
		}
		return is;
    }
    
    private void circle(Canvas canvas,int i){
		// i is a cell index from 0 to 41 into circleList.
		Map<String, Float> map = circleList.get(i);
		float X=map.get("x");
		float Y=map.get("y");
		//画圆
		float r = getResources().getDimension(R.dimen.sun_histpry_yellow_circle_radius);
		canvas.drawCircle(X, Y, r, circlePaint);
    }
    
    private void ellipse(Canvas canvas,int start,int end){
    	
		// The bar takes its top from start and its bottom from end, so both must sit in one row,
		// as the row-end flushes ensure. With mHeight 100 and a circle diameter of 60, offset is
		// 30 and the bar is 40 px tall; the 7 px inset narrows both ends.
		Map<String, Float> map1 = ellipseList.get(start);
		Map<String, Float> map2 = ellipseList.get(end);
		float x1 = map1.get("x1");
		float y1 = map1.get("y1");
		float x2 = map2.get("x2");
		float y2 = map2.get("y2");
		float offset = (mHeight - getResources().getDimension(R.dimen.sun_histpry_yellow_circle_dia))*0.75f;
		//圆角矩形的范围
		RectF rectF = new RectF(x1 + 7, y1 + offset, x2 -7,  y2 - offset);
		//画椭圆
		float r = OFFSET*0.4f;
		canvas.drawRoundRect(rectF, r, r, circlePaint);
    }
    /**
     * 获取上一个月
     * @param month
     * @return
     */
    private int getLastMonth(int month){
    	//获取上一个月份
    	int lastMonth;
    	if (month==1) {
			lastMonth=12;
		}else{
			// This uses the field, not the argument; drawCircle passes mMonth, so the two agree.
			lastMonth=mMonth-1;       
		}
    	return lastMonth;
    }
    
    public OnCalendarDateChangedListener getOnCalendarDateChangedListener() {
		return onCalendarDateChangedListener;
	}
    
    public void setOnCalendarDateChangedListener(
			OnCalendarDateChangedListener onCalendarDateChangedListener) {
		// Passing null turns off notifications, since lastMonth and nextMonth check for it.
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// gd sees each event first; if it reports the event as handled, the event stops here, and
    	// otherwise normal dispatch continues to onTouchEvent.
    	if (gd!=null) {
    		if (gd.onTouchEvent(ev)) {
       		 //事件被手势监听器处理了，直接返回true
    			return true;
 			}
		}
    	return super.dispatchTouchEvent(ev);
    }
	public interface OnCalendarDateChangedListener{
		/**
		 * Called by lastMonth and nextMonth after the redraw is scheduled, with the month counted
		 * 1 to 12.
		 */
		void onCalendarDateChanged(int year, int month);
	}

}
