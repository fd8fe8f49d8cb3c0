/*
 * Settings screen that loads saved values from SettingDAO into its views, then sends each tapped
 * row through onItemOnClick to another screen, the system location settings, a version check, an
 * exit prompt or a time picker. The flag field is set before showDialog and is read both when the
 * dialog is built and when a time is picked, so it decides whether a start or an end time is
 * saved. Saving a time writes it through SettingDAO, schedules the matching alarm receiver and
 * broadcasts ACTION_DAILY_SPORT_TIME_CHANGED. Rows that carry a label are also logged through
 * ActionCodeDAO on a pool thread.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talledex.zjjk.alarmReceiver.BeginListeningSportAlarmReceiver;
import com.talledex.zjjk.alarmReceiver.ShutdownAlarmReceiver;
import com.talledex.zjjk.calculator.YHKY_Util;
import com.talledex.zjjk.cmd.impl.SoftUpdate;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.utils.ThreadPool;

import java.lang.ref.SoftReference;
import java.util.Calendar;

public class SettingForm extends Activity {

	private CheckBox switchCheck; 
	private TextView beginTimeText;
	private TextView endTimeText;
	private TextView msgText;
	private TextView switchText;
	/**
	 * 当前设置的时间：1为开始时间，2为结束时间
	 */
	private int flag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//没有titlebar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		initViews();
		initData();
	}
	
	/**
	 * 开关设置
	 * @param isChecked
	 */
	@Deprecated
	private void setSwitch(boolean isChecked) {
		if(isChecked){
			AppUtil.toast("节能模式开启",500);
		}else{
			AppUtil.toast("节能模式关闭",500);
		}
		
		// Checked means energy-saving is on and is stored as 0, while unchecked is stored as 1.
		// Monitoring is stopped before the mode-change broadcast goes out, and the screen closes
		// 250 ms later through the checkbox's message queue.
		SettingDAO.saveParam("isAutoMonitor", isChecked?0:1);
		
		ActionUtil.sendBroadcast(ActionUtil.ACTION_STOP_MONITOR);
		ActionUtil.sendBroadcast(ActionUtil.ACTION_MONITOR_MODEL_CHANGE);
		
		switchCheck.postDelayed(new Runnable(){

			@Override
			public void run() {
				finish();
			}},250);
	}

	private void initData() {
				
		// Reloads stored settings before any of the getVo() reads below.
		SettingDAO.reload();
		
		String startime=SettingDAO.getVo().dayStartTime;
		if(AppUtil.isNotEmpty(startime)== true)beginTimeText.setText(startime+"开启");
		String endtime=SettingDAO.getVo().dayEndTime;
		if(AppUtil.isNotEmpty(endtime)== true)endTimeText.setText(endtime+"结束");
		msgText.setText("55");
		// 节能模式：勾选即不再自动计步(isAutoMonitor为0)
		switchCheck.setChecked(!SettingDAO.getVo().isAutoMonitor);
		// The listener is attached only after setChecked, so filling in the saved state does not
		// call setSwitch and does not send its broadcasts.
		switchCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setSwitch(isChecked);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen comes to the front, so the GPS status text updates after the
		// user returns from the location settings opened by blanceLayout.
		boolean isGPSOpen=YHKY_Util.isGPSOpen(this);
		if(isGPSOpen)
			switchText.setText("已开启");
		else
			switchText.setText("已关闭");
	}

	private void initViews() {
		switchCheck=(CheckBox)findViewById(R.id.switchCheck);
		beginTimeText=(TextView)findViewById(R.id.begin_time_val);
		endTimeText=(TextView)findViewById(R.id.end_time_val);
		msgText=(TextView)findViewById(R.id.msg_val);
		switchText=(TextView)findViewById(R.id.switchText);
	}
	
	/**
	 * 功能点击事件
	 */
	public void onItemOnClick(View view){
		// Rows that leave this empty are not logged; only rows that assign a label are recorded
		// after the switch.
		String setting="";
		switch (view.getId()) {
			//常见问题
		case R.id.questionLayout:
			Intent questionIntent = new Intent(SettingForm.this,QuestionForm.class);
			startActivity(questionIntent);
			setting="常见问题";
			break;
			//定位设置
		case R.id.blanceLayout:			
		    Intent intent_gps =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		 	intent_gps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 	startActivity(intent_gps);
			break;
			//开始时间
		case R.id.beginTimeLayout:
			flag=1;	//当前设置的是开始时间
			showDialog(1);
			break;
			//结束时间
		case R.id.endTimeLayout:
			/*
			 * 如果开始时间都没有设置，是无法设置结束时间的
			 */
			String startTime = SettingDAO.getVo().dayStartTime;
			// Only a null start time blocks this. Otherwise the picker opens with id 2, which
			// matches flag 2.
			if (startTime == null) {
				AppUtil.toast("请先设置运动开始时间！");
				break;
			}
			flag=2;	//当前设置的是结束时间
			showDialog(2);
			break;
			//吐槽
		case R.id.fuckLayout:
			Intent fuckIntent=new Intent(SettingForm.this,SuggestForm.class);
			startActivity(fuckIntent);
			setting="吐槽";
			break;
			//版本更新
		case R.id.softLayout:
			// The no-argument Handler binds to the current thread's looper, so results are handled
			// on the UI thread. A message with what 0 toasts the bundle's "message" text, and what
			// 1 starts the download.
			SoftUpdate.checkVersion(new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 0:		//消息
							Bundle b0=msg.getData();
							String strMessage=AppUtil.getStringFromBundle(b0,"message");
							AppUtil.toast(strMessage);
							break;
						case 1:		//正常
							SoftUpdate.download(SettingForm.this);
							break;
						default:
							break;
						}
					}
			});			
			break;
			//关于我们
		case R.id.aboutUsLayout:
			Intent aboutUsIntent=new Intent(SettingForm.this,AboutForm.class);
			startActivity(aboutUsIntent);
			setting="关于我们";
			break;
			//关于软件
		case R.id.aboutAppLayout:
			Intent intent2 = new Intent(SettingForm.this,ConductPageForm.class);
			intent2.putExtra("type", 1);
			startActivity(intent2);
			setting="关于软件";
			break;
			//帮助
		case R.id.helpLayout:
			Intent helpIntent=new Intent(SettingForm.this,WalkStarSportForm.class);
			startActivity(helpIntent);
			setting="设置-如何走出星运动";
			break;
			//退出（挂起）
		case R.id.exitLayout:
			showExitDialog(
					new SoftReference<Activity>(this),
					"退出软件后将不能够对你的健康行为进行实时管理，确实需要退出吗？"
					);
			break;
		}
		
		if(!setting.equals("")){
			final String saveSetting=setting;
			// The action-code save runs on the shared pool, off the UI thread.
			ThreadPool.getDefaultThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					ActionCodeDAO.getinstance().saveActionCode(saveSetting);
				}
			});
		}
		
	}

	/**
	 * 弹出确定退出的框
	 * 
	 * @param ctx
	 * @param content
	 */
	public static void showExitDialog(final SoftReference<Activity> ctx,
			String content) {
		// A null reference or message makes this a no-op. The reference is read again inside the
		// click handler, which broadcasts ACTION_APP_EXIT and finishes that activity. The "返回"
		// button only dismisses the dialog.
		if (ctx == null || content == null) {
			return;
		}
		new AlertDialog.Builder(ctx.get()).setTitle("提示")
				.setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ActionUtil.sendBroadcast(ActionUtil.ACTION_APP_EXIT);
								ctx.get().finish();
							}
						}).setNegativeButton("返回", null).show();
	}

	/**
	 * 单击返回
	 * 
	 * @param view
	 */
	public void onBackImg(View view) {
		finish();

	}
	/**
	 * Android弹出设置运动开始和结束时间的窗口
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker starts at the current time, and a saved "HH:mm" value for the field chosen by
		// flag replaces it; for example, "07:05" gives hour 7 and minute 5. Activity keeps managed
		// dialogs by id, so this setup runs only when a dialog id is first created.
		final Calendar c = Calendar.getInstance();
		int hour=c.get(Calendar.HOUR_OF_DAY); 
		int minutes=c.get(Calendar.MINUTE);
		if(flag==1){
			String s=SettingDAO.getVo().dayStartTime;
			if(AppUtil.isNotEmpty(s))
			{
				String[] ss= s.split(":");
				hour=Integer.parseInt(ss[0]);
				minutes=Integer.parseInt(ss[1]);
			}
		}else if(flag==2){
			String s=SettingDAO.getVo().dayEndTime;
			if(AppUtil.isNotEmpty(s))
			{
				String[] ss= s.split(":");
				hour=Integer.parseInt(ss[0]);
				minutes=Integer.parseInt(ss[1]);
			}
		}
		
		return new TimePickerDialog(this, new OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if(flag==1){	//设置开始时间
					// Zero-padding turns 7:05 into "07:05", which keeps later string comparisons
					// in time order.
					String startime=String.format("%02d:%02d",hourOfDay,minute);
					SettingDAO.setDayStartTime(startime);
					
					// 设置运动开始的定时器
					BeginListeningSportAlarmReceiver.setStartSportOnTime();
					
					beginTimeText.setText(startime+"开启");
					AppUtil.toast("为使本次时间设置有效，请设置运动结束时间！");
					
					ActionUtil.sendBroadcast(ActionUtil.ACTION_DAILY_SPORT_TIME_CHANGED);
					
				}else if(flag==2){	//设置结束时间
					String endtime=String.format("%02d:%02d", hourOfDay,minute);
					//检查设置时间是否合理 ， 如果运动结束时间在运动开始时间之前，则提示不合理
					String startTime = SettingDAO.getVo().dayStartTime;
					// Fixed-width strings compare in time order. With a start of "07:30", an end
					// of "07:00" or "07:30" is rejected and nothing is saved, while "18:00"
					// passes.
					if(startTime!=null && endtime.compareTo(startTime)<=0){
						AppUtil.toast("运动结束时间必须在开始时间之后！");
						return;
					}
					SettingDAO.setDayEndTime(endtime);
					
					// 设置运动结束的定时器
					ShutdownAlarmReceiver.setEndSportOnTime();
					
					endTimeText.setText(endtime+"结束");
					ActionUtil.sendBroadcast(ActionUtil.ACTION_DAILY_SPORT_TIME_CHANGED);
					
				}
			}
		}, hour, minutes, true);
	}

}
