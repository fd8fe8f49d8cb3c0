/*
 * A background service that feeds accelerometer samples into a SensorModel. It also holds a
 * partial wake lock, sets the daily alarms, listens for screen and location broadcasts, and does
 * the exit cleanup. The path runs from onCreate to doOnCreate (wake lock, daily init) to
 * startMonitorForConditional. When the stored service state is 1 and it is sport time, that method
 * registers the screen receiver and calls startMonitor. startMonitor builds the model, finds the
 * accelerometer and registers the listener plus a 100 ms timer. App actions arrive through
 * dispatchAction. Subclasses supply location start and stop, the notification and excuteCmd33.
 * Location updates reach observers through MapObservable.
 */
package com.talledex.zjjk.svc;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;

import com.amap.api.location.AMapLocationListener;
import com.talledex.zjjk.AppExceptHandler;
import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.alarmReceiver.AlarmResetPluginReceiver;
import com.talledex.zjjk.alarmReceiver.BeginListeningSportAlarmReceiver;
import com.talledex.zjjk.alarmReceiver.ShutdownAlarmReceiver;
import com.talledex.zjjk.alarmReceiver.SportListenerAlarmReceiver;
import com.talledex.zjjk.alarmReceiver.TimerUploadAlarmReceiver;
import com.talledex.zjjk.calculator.model.MyMapLocation;
import com.talledex.zjjk.calculator.model.SportSection;
import com.talledex.zjjk.calculator.model.SportShow;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.intentServiceImpl.DataClearServcie;
import com.talledex.zjjk.utils.ActionReceiver;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.vo.SensorDataVo;

import java.util.Calendar;
import java.util.Date;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 计步器服务
 * 
 */
public abstract class BaseSensorService extends Service implements ActionReceiver.Callback,
		SensorEventListener, AMapLocationListener,Runnable {
	/**
	 * Created in onCreate with this service as its callback; unregistered in onDestroy.
	 */
	protected ActionReceiver actionReceiver;
	/**
	 * Set in onStartCommand and cleared in onDestroy, giving static code a handle to the running
	 * instance.
	 */
	public static BaseSensorService s_self = null;
	public static boolean showOpening = true;// 是否显示开机画面
	/**
	 * 精度集合 0 1 2 3
	 */
	public static final int SENSOR_RATE_LIST[] = { 0, SensorManager.SENSOR_DELAY_GAME,
			SensorManager.SENSOR_DELAY_UI, SensorManager.SENSOR_DELAY_NORMAL };

	

	/**
	 * 开始时间（分钟）
	 */
	private int dailyStartTime;
	
	/**
	 * 结束时间（分钟）
	 */
	public int dailyEndTime;
	
	public Handler handler = new Handler();
	/**
	 * Custom broadcast action handled by screenAndLocationReceiver; it may carry "sTime" and
	 * "steps" int extras.
	 */
	public static String action_location="yhky_start_location";
	
	/**
	 * Runs SensorTimerTask every 100 ms while the sensor is registered; null once stopSensorDevice
	 * has run.
	 */
	private Timer catchTimer;
	public PowerManager.WakeLock wakeLock;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Replaced by a new instance on every startMonitor and null before the first one, so each
	 * reset path checks it for null.
	 */
	public SensorModel model;
	private MapObservable mapObservable = new MapObservable();

	/**
	 * Background delivery goes through the same switch, so an action behaves the same however it
	 * arrives.
	 */
	@Override
	public void dispatchAtBk(Context context, Intent intent, int action) {
		dispatchAction(context, intent, action);
	}
	@Override
	public void dispatchAction(Context context, Intent intent, int action) {
		// ACTION_RESET_ZERO and ACTION_PROCESS_TEMP_CATCH only reset the model. ACTION_APP_EXIT also
		// stops the service after the exit cleanup that ACTION_STOP_AUTO does.
		switch (action) {
		case ActionUtil.ACTION_RESET_ZERO: {
			if (model != null) {
				model.reset();
			}
			break;
		}
		case ActionUtil.ACTION_APP_EXIT: {
			onActionAppExit();
			stopThisSevice();
			break;
		}
		case ActionUtil.ACTION_STOP_MONITOR: {
			// 保存最后一次运动记录
			clearSportData();
			stopSensorDevice(true);
			break;
		}
		case ActionUtil.ACTION_DAILY_SPORT_TIME_CHANGED: { // 让服务自启动并配置各种条件
			SettingDAO.loadSettingParams();
			
			// 启动运动时间闹钟
			BeginListeningSportAlarmReceiver.setStartSportOnTime();
			//设置停止采集数据闹钟
			ShutdownAlarmReceiver.setEndSportOnTime();
			
			// Both bounds are in minutes after midnight.
			dailyStartTime = getStartTime();
			dailyEndTime = getEndTime();
			Calendar c = Calendar.getInstance();
			// For example, 07:30 gives 450; with a window of 480 to 1320 (08:00 to 22:00), 450
			// falls outside, so the sensors stop and the method returns. The end minute itself is
			// excluded.
			int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			boolean isDailyCatch = now >= dailyStartTime && now < dailyEndTime;
			if (!isDailyCatch) {
				//退出
				stopSensorDevice(true);
				return;
			}
			// Repeats the whole creation setup: wake lock, daily cleanup, alarms and the
			// conditional start.
			doOnCreate();
			break;
		}
		case ActionUtil.ACTION_MANUAL_START: {
			SettingDAO.reload();
			// Unlike startMonitorForConditional, this starts monitoring without checking the
			// service state or the sport time.
			startMonitor();
			break;
		}
		case ActionUtil.ACTION_PROCESS_TEMP_CATCH: {
			if (model != null) {
				model.reset();
			}
			break;
		}
		case ActionUtil.ACTION_STOP_AUTO: {
			onActionAppExit();
			break;
		}
		case ActionUtil.ACTION_SPORT_HINT: {
			playRing();
			break;
		}
		case ActionUtil.ACTION_MONITOR_MODEL_CHANGE: {
			clearSportData();
			// The check alarm is set only when both flags are true (see setPowerAlarm), so it is
			// only cancelled under the same condition.
			if(isPowerSaving && isAutoMonitor) {
				SportListenerAlarmReceiver.stopSportCheckAlarm();
			}
			releaseWakeLock();
			// Settings are reloaded inside, so the new monitor mode decides whether the sensors
			// restart.
			startMonitorForConditional();
			break;
		}
		case ActionUtil.ACTION_CMD0X09_PARAMS_CHANGED: {
			if (model != null) {
				model.updateCatchParams();
			}
			if (!isCanRun()) {
				// Runs the exit cleanup but does not stop the service, unlike ACTION_APP_EXIT.
				onActionAppExit();
			}
			break;
		}
		case ActionUtil.ACTION_STAR_TIMER:
			StarFlicker.execute();
			break;
		}
	}

	private void playRing() {
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		// 没有可播放的默认提示音时为null
		if (r != null) {
			r.play();
		}
	}

	/**
	 * Adds the hour part times 60 to the minute part from AppUtil.parseTime; for example, hour 8
	 * and minute 30 give 510.
	 */
	public static int getStartTime() {
		String s = SettingDAO.getVo().dayStartTime;
		int[] ts = AppUtil.parseTime(s);
		int t = ts[0] * 60 + ts[1];
		return t;
	}
	
	public static int getEndTime() {
		String s = SettingDAO.getVo().dayEndTime;
		int[] ts = AppUtil.parseTime(s);
		int t = ts[0] * 60 + ts[1];
		return t;
	}

	/**
	 * The sensor timer is cancelled before the model is reset and saved, so no sample processing
	 * runs during that step. Receivers are unregistered inside try blocks because Android throws
	 * when a receiver is not registered. The wake lock is released last.
	 */
	private void onActionAppExit() {
        stopSensorDevice(true);
		
		clearSportData();
		
		if(isPowerSaving && isAutoMonitor) {
			SportListenerAlarmReceiver.stopSportCheckAlarm();
		}
		
		TimerUploadAlarmReceiver.stopUploadAlarm();
		
		ThreadPool.shutdown();
		
		SensorDataVo.weight = 0d;
		
		try{
			unregisterReceiver(screenAndLocationReceiver);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try{
			StarFlicker.stopService();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		stopLocation();
		
		releaseWakeLock();
	}
	
	private void stopThisSevice() {
		AppUtil.cancelStatusBarIcon();
		stopSelf();
	}

	/**
	 * When the model reports that sport has ended, it releases the wake lock through action 2.
	 * That keeps the lock object, so action 1 can acquire it again later.
	 */
	SensorModel.Callback callback = new SensorModel.Callback() {// 运动状态回调
		@Override
		public void notifySportState(boolean isStartSport) {
			if (!isStartSport) {// 结束运动
				s_wakeLockController(2);
			}
		}
	};
	
	/**
	 * The field is set to null only when the lock was held; a lock that is not held is kept.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		actionReceiver = new ActionReceiver(this ,true);

		// Cached totals are recovered after setup, so recoverData sees the totals left after the
		// daily clear.
		doOnCreate();
		recoverData();
	}

	public void doOnCreate() {
		setwakeLock();
		showOpening=false;
		AppUtil.ctx = getApplicationContext();
		// The handler is bound after AppUtil.ctx is set, so it has an application context.
		AppExceptHandler.bindExceptionHandler();

		cleanAndInit();
		
		startMonitorForConditional();
	}

	
	
	private BroadcastReceiver screenAndLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {		
			// A screen-off event is acted on only in auto-monitor mode. It waits one second, then
			// registers the sensor listener and timer again.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && isAutoMonitor) {// 屏幕关闭
				AppUtil.isScreenOn = false;
				AppUtil.isUpdateStep = false;
				AppUtil.sleep(1000);
				
				onActionSensorStart();

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				AppUtil.isScreenOn = true;
				if (isAutoMonitor) {
					onActionSensorStart();
				}
				//主要是防止注销再打开手机后没能正常获取，重新登录再返回，而没获取参康值
				if (!AppConfig.isFinishForSometimes("isGetCommonInfo", AppConfig.CompleteType.DAY)){
					excuteCmd33();
				}

			} else if (intent.getAction().equals(action_location)) {

				// Only positive extras overwrite sTime and steps; a missing extra defaults to 0
				// and is ignored.
				int i=intent.getIntExtra("sTime", 0);
				if(i>0)
					sTime=i;
				
				int steps=intent.getIntExtra("steps", 0);
				if(steps>0){
					BaseSensorService.this.steps=steps;
					// Saves a type-7 show record for today with the step text; hasStar is 1 when
					// any stars have been earned.
					SportShow show=new SportShow();
					show.steps=steps;
					
					show.text="您已经行走了"+steps+"步";
					show.type=7;
					show.hasStar=SportResultDAO.getVo().stars>0 ? 1 : 0;
					show.sportDate=AppUtil.formatDate2(new Date());
					SensorDAO.getInstance().saveSportShow(show);
				}
				
				// Location is started on every location broadcast, whether or not steps were
				// supplied.
				startLocation();
			}

		}
	};

	/**
	 * Both fields are volatile, so values written by the broadcast receiver are visible to other
	 * threads.
	 */
	protected volatile int sTime=0;
	/**
	 * 运动过程中步数，包括释放即时运动上传的情况
	 */
	protected volatile int steps=0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtil.ctx = getApplicationContext();
		showOpening = false;
		s_self = this;

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	private void registerScreenReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(action_location);
		// 已注册时先注销，同一广播只处理一次
		try{
			unregisterReceiver(screenAndLocationReceiver);
		} catch(Exception e) {
		}
		registerReceiver(screenAndLocationReceiver, intentFilter);
	}
	
	/**
	 * 条件改变后，要执行的操作
	 */
	private void startMonitorForConditional() {
		// Settings are reloaded so that isAutoMonitor reflects the latest saved choice.
		SettingDAO.reload();
		isAutoMonitor = SettingDAO.getVo().isAutoMonitor;
			
		// Needs both a stored service state of 1 and the current sport time; otherwise only the
		// wake lock is released.
		boolean isCanRun = isCanRun() && AppUtil.isSportTime();
		if (isCanRun) {
			setPowerAlarm();
			if (isAutoMonitor) {
				registerScreenReceiver();
				startMonitor();
			} else {
				releaseWakeLock();
			}
		} else {
			releaseWakeLock();
		}
	}

	private void setwakeLock() {
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// isAutoMonitor starts as true, so the first setwakeLock from onCreate always acquires the
		// lock.
		if (isAutoMonitor) {
			// 再次执行时先释放已持有的锁，不留下无人释放的锁
			releaseWakeLock();
			// 最后的参数是LogCat里用的Tag
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"HealthSensor");
			wakeLock.acquire();
		}
	}

	public void cleanAndInit() {
		// The yesterday cleanup runs at most once per day; the day flag is set only after the
		// clear has finished.
		if (!AppConfig.isFinishForSometimes("isClearYesterdayData", AppConfig.CompleteType.DAY)) {
			DataClearServcie.clearYesterdayData();
			AppConfig.setCompleteTag("isClearYesterdayData", AppConfig.CompleteType.DAY);
		}
		
		excuteCmd33();
		
		// The periodic upload alarm is set only when data upload is enabled in settings.
		if(SettingDAO.getDataIsUpload()) {
			TimerUploadAlarmReceiver.setUploadAlarm();
		}
		// 零点清零
		AlarmResetPluginReceiver.setResetZeroOnTime();
		// 每日运动开始、结束闹钟
		BeginListeningSportAlarmReceiver.setStartSportOnTime();
		ShutdownAlarmReceiver.setEndSportOnTime();
	}
	protected abstract void excuteCmd33();
	private boolean isPowerSaving = true;
	/**
	 * Refreshed from settings in startMonitorForConditional; it controls the wake lock, the screen
	 * receiver and the check alarm.
	 */
	private boolean isAutoMonitor = true;
	/**
	 * 设置电量定时器
	 */
	private void setPowerAlarm() {
		if(isPowerSaving && isAutoMonitor) {
			SportListenerAlarmReceiver.checkSportAlarmRepeat(120);
		}
	}
	
	private void startMonitor() {
		// Each start builds a new model. ACTION_PROCESS_TEMP_CATCH then resets it through dispatchAction.
		model = new SensorModel(callback);
		ActionUtil.sendBroadcast(ActionUtil.ACTION_PROCESS_TEMP_CATCH);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The accelerometer is the only sensor this service registers.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 重新注册
		onActionSensorStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Static handle cleared first so nothing reaches the instance being destroyed.
		s_self = null;
		try {
			unregisterReceiver(actionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(ProductInfo.IS_WRITE_LOG) {
			AppUtil.writeLog(toString() + "    SensorService将要销毁");
		}

		stopLocation();
		mapObservable.deleteObservers();
		
		releaseWakeLock();

		stopForeground(true);
		
		// Ends the whole process after the cleanup, not just this service.
		System.exit(0);
	}

	/*
	 * 获取设置的采集精度
	 */
	public static int getSensorRate() {
		// Always uses SENSOR_DELAY_UI, index 2 of SENSOR_RATE_LIST.
		return SENSOR_RATE_LIST[2];
	}

	/**
	 * Stopping before starting keeps a single listener and a single timer registered.
	 */
	public synchronized void onActionSensorStart() {
		stopSensorDevice(true);
		startSensorDevice();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Raw accelerometer values are handed to the model; the timer task separately asks the
		// model to process them every 100 ms.
		model.setSensorData(event.values);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	public static boolean isCanRun() {
		// The service state is stored as a string, and only "1" allows running; a non-numeric
		// value makes parseInt throw NumberFormatException.
		int state = Integer.parseInt(UserDAO.getServiceState());// 是否启动
		return state == 1;
	}

	public synchronized void stopSensorDevice(boolean isAll) {
		// Does nothing until startMonitor has set mSensorManager; otherwise it cancels the timer
		// and removes every sensor registration for this listener.
		if (mSensorManager != null) {
			AppUtil.cancelTime(catchTimer);
			catchTimer = null;
			mSensorManager.unregisterListener(this);
		}
	}
	private void clearSportData() {
		// The model is reset, then the steps are saved through SportResultDAO, then its data is
		// cleared; with no model, nothing is saved.
		if (model != null) {
			model.reset();
			SportResultDAO.saveSteps();
			model.clearVo();
		}
	}
	
	public abstract void stopLocation();

	/*
	 * 启动传感器收集数据
	 */
	private synchronized void startSensorDevice() {
		// An earlier timer is cancelled so that two tasks never poll the model at once.
		if (catchTimer != null) {
			AppUtil.cancelTime(catchTimer);
		}
		mSensorManager.registerListener(this, mSensor, getSensorRate());
		catchTimer = new Timer();
		// Starts with no delay and repeats every 100 ms, about ten runs per second.
		catchTimer.schedule(new SensorTimerTask(), 0, 100);
	}

	private class SensorTimerTask extends TimerTask {
		@Override
		public void run() {
			// 获取计算运动类型的加速度值
			if (model != null) {
				model.catchSensor(false);
			}

		}
	}
	public abstract void startLocation();
	
	protected abstract Notification getNotification();

	/**
	 * If the cached total is zero, values are restored from today's last saved section. The day's
	 * stars are always copied; steps and energy are copied only when they are zero.
	 */
	private void recoverData() {
		long steps=SportResultDAO.getVo().totalStepCount;
		if(steps==0){
			SportSection section=SensorDAO.getInstance().getLastSection(AppUtil.formatDate2(new Date()));
			if(section!=null){
				if(ProductInfo.IS_DEBUG)
					AppUtil.writeLog("运动数据缓存被清除了");
				
				SportResultDAO.getVo().stars=section.stars_total;
				steps=SportResultDAO.getVo().totalStepCount;
				if(steps==0)
					SportResultDAO.getVo().totalStepCount=section.steps_total;
				int energy=SportResultDAO.getVo().energy;
				if(energy==0)
					SportResultDAO.getVo().energy=section.sportEnergy_total;
			}
		}
		
	}
	 /**
		 * 锁的逻辑控制
		 * 
		 * @return boolean 检查时(3)返回是否持有wakelock
		 */
		public synchronized boolean s_wakeLockController(int action) {
			boolean rtn = false;
			// Action 1 acquires again whenever a lock object exists, 2 releases but keeps the
			// object, 3 only queries, 4 restarts the sensors, and any other value does nothing.
			// Only action 3 can return true.
			switch (action) {
				case 1:
					if (wakeLock != null)
						{wakeLock.acquire();
						}
					break;
				case 2:
					if (wakeLock != null && wakeLock.isHeld()){
						wakeLock.release();}
					break;
				case 3:
					rtn = (wakeLock != null && wakeLock.isHeld());
					break;
				case 4:
					onActionSensorStart();
					break;
				default:
			}
		
			return rtn;
		}
		
		/**
		 * Observers receive the MyMapLocation object on each setLocation call until they are
		 * deleted or onDestroy clears them all.
		 */
		public void addObserver(Observer observer) {
			mapObservable.addObserver(observer);
		}
		
		public void deleteObserver(Observer observer) {
			mapObservable.deleteObserver(observer);
		}
		
		public void setLocation(MyMapLocation mapLocation) {
			mapObservable.setLocation(mapLocation);
		}
		
	
}
