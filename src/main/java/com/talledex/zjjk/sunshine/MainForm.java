/*
 * Hosts the main screen as a sliding-menu activity: the front pane shows a SportFragment, or the
 * fragment restored from saved state, and the back pane shows a MenuFragment. Startup runs in this
 * order: SD-card check, showView, receiver registration, lead, then doInOncreate. doInOncreate
 * either sends an unregistered user to OpeningForm after clearing stored identity and tokens, or
 * runs doOnCreate's daily command and token-refresh steps. The broadcast receiver handles app-wide
 * exit, registration, main-enabled and screenshot actions. mHandler carries background results
 * back to the main thread.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.talledex.zjjk.alarmReceiver.TimerUploadAlarmReceiver;
import com.talledex.zjjk.cmd.impl.Cmd09;
import com.talledex.zjjk.cmd.impl.Cmd13;
import com.talledex.zjjk.cmd.impl.Cmd33;
import com.talledex.zjjk.cmd.impl.Cmd36;
import com.talledex.zjjk.cmd.impl.Cmd4A;
import com.talledex.zjjk.cmd.impl.Cmd4B;
import com.talledex.zjjk.db.LogDAO;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.fragment.MenuFragment;
import com.talledex.zjjk.fragment.SportFragment;
import com.talledex.zjjk.sunshine.wxapi.WxGetTokenUtils;
import com.talledex.zjjk.svc.SensorServiceForSunshine;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.vo.FriendVo;
import com.talledex.zjjk.vo.SportResultVo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

public class MainForm extends SlidingFragmentActivity{
	protected final static int UNINSTALLCODE = 1;
	/**
	 * Registered only in the SD-card branch of onCreate and removed in onDestroy; each action is
	 * matched through ActionUtil.getAction, so it must resolve the same strings that senders use.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//-----------------------------------------------------
			if (action.equals(getActionStr(ActionUtil.ACTION_APP_EXIT))) {
				ThreadPool.shutdown();
				
				// Only an exit carrying the isAutoStartup extra shows a status-bar notice, blocks
				// 2.5 s, then removes the icon; min holds the hour of day, so the boolean argument
				// is true from 22:00 onward.
				boolean isAutoExit = intent.getBooleanExtra("isAutoStartup", false);
				if(isAutoExit) {
					int min = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					AppUtil.sendStatusBarMsg(0, 0, "定时关闭知己健康管理系统！", null, min >= 22, 0);
					AppUtil.sleep(2500L);
					AppUtil.cancelStatusBarIcon();
				}
				TimerUploadAlarmReceiver.stopUploadAlarm();
				finish();
				//--------------------------------------------------
			}else if (action.equals(getActionStr(ActionUtil.ACTION_REGISTER_OK))) {
				onRegisterOK();
			}else if(action.equals(getActionStr(ActionUtil.ACTION_MAIN_ENABLED))) {
				// The service is found by its fully qualified class name as a literal, so renaming
				// SensorServiceForSunshine means changing this string too; onActionMainEnabled is
				// an empty hook.
				if(!AppUtil.isServiceRunning(getApplicationContext(), "com.talledex.zjjk.svc.SensorServiceForSunshine"))
					SensorServiceForSunshine.startSensorService(getApplicationContext());
				onActionMainEnabled();
			}else if(action.equals(getActionStr(ActionUtil.ACTION_SCREENSHOT))) {
				MainForm.shoot(MainForm.this);
			}
		}
	};
	
	private String getActionStr(int actionId) {
        return ActionUtil.getAction(actionId);
    }
	
	/**
	 * The isOnRegisterOK guard makes Cmd09 and Cmd13 run at most once per activity instance even
	 * if REGISTER_OK arrives repeatedly, while AppUtil.ctx is refreshed on every call.
	 */
	protected void onRegisterOK() {
		AppUtil.ctx = getApplicationContext();
		if(!isOnRegisterOK) {
			isOnRegisterOK = true;
			Cmd09.execute();
			Cmd13.execute(null);
		}
	}
	private void registerBroadcastReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(getActionStr(ActionUtil.ACTION_APP_EXIT));
        filter.addAction(getActionStr(ActionUtil.ACTION_REGISTER_OK));
        filter.addAction(getActionStr(ActionUtil.ACTION_MAIN_ENABLED));
        filter.addAction(getActionStr(ActionUtil.ACTION_SCREENSHOT));
        registerReceiver(br, filter);
    }

	public static final String MSGSERVICETYPE = "com.talledex.zjjk.Chat.msg";
	public SlidingMenu sm;
	public MainForm() {
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must stay before initContextView, because window features cannot be requested after
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		initContextView();
		
		AppUtil.init(this.getApplicationContext());
		
		// -----------------------------------------------------------
		if(AppUtil.checkSDCard()) {
			AppUtil.syncAppDataFile();
			// ---------------显示首页视图---------------
			showView(savedInstanceState);
			registerBroadcastReceiver();
			lead();
			
			
		} else {
			// Without an SD card, no view is built and br is never registered, which is why
			// onDestroy tolerates the unregister failure.
			AppUtil.sendStatusBarMsg(0, 0, "程序启动失败！请插入SD卡！", 0);
			AppUtil.sleep(2000L);
			finish();
		}
		
	}
	/**
	 * @return 返回是否选择运动类型
	 */
	public static boolean isRequiredShowGuidForm() {
		// Both parts must hold: for example, type 2 with an empty guide returns false.
		SportResultVo vo = SportResultDAO.getVo();
		return AppUtil.isNotEmpty(vo.guide) && vo.type >0;
	}
	public void onActionMainEnabled() {
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	/**创建根目录并继续启动流程*/
	private void lead() {
		try {
			boolean isAutoStartup = true;
			if(!isAutoStartup && !AppUtil.isNetworkAvailable()) {
				AppUtil.setNetwork(this);
			} else {
				// mkdirs reports failure by returning false rather than throwing, so a directory
				// it cannot create does not reach the catch below.
				File ff=new File(AppUtil.ROOT_PATH);
		        if (!ff.exists()){
		            ff.mkdirs();
		        }
				doInOncreate();
			}
		} catch (Exception e) {
			AppUtil.sendStatusBarMsg(0, 0, "启动应用失败！", 0);
			AppUtil.sleep(2000L);
			AppUtil.writeLog(e);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		AppUtil.isUpdateStep = true;
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = false;
		// With the menu open, Back only closes it and returns false; otherwise ACTIVITY_FINISH is
		// broadcast before this activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (sm.isMenuShowing()) {
				sm.showContent();
			} else {
				ActionUtil.sendBroadcast(ActionUtil.ACTION_ACTIVITY_FINISH);
				this.finish();
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	public static void shoot(Activity a) {
		    
			try {
			View view = a.getWindow().getDecorView();
		    Display display = a.getWindowManager().getDefaultDisplay();
		    // Forces the decor view to the full display size and renders it through the drawing
		    // cache; the bitmap is copied so it outlives destroyDrawingCache.
		    view.layout(0, 0, display.getWidth(), display.getHeight());
		    view.setDrawingCacheEnabled(true);
		    view.buildDrawingCache();
		    Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
		    
		    Rect frame = new Rect();
		    a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		    // frame.top is the status bar height, which the crop removes: a 1080×1920 display with
		    // a 75 px bar gives a 1080×1845 image.
		    int statusBarHeight = frame.top;
			b = Bitmap.createBitmap(b, 0, statusBarHeight, display.getWidth(), display.getHeight() - statusBarHeight);
		    
		    view.destroyDrawingCache();
		    // Always overwrites the same screenShoot.png; PNG is lossless, so quality 90 has no
		    // effect, and failures are only printed.
		    FileOutputStream fos = new FileOutputStream(AppUtil.IMAGE_PATH+"screenShoot.png");
		    if (fos != null) {
		        b.compress(Bitmap.CompressFormat.PNG, 90, fos);
		        fos.flush();
		        fos.close();
		    }
		
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	/**检测是否用户安装了其它产品*/
	protected void isInstallOther() {
		
		boolean hasOther = AppUtil.hasOtherProduct(getApplicationContext());
		if(hasOther) {
			String message = "检测到您已经安装了本公司的其他软件产品。\n为了您能正常使用本软件，\n请您在点击\"确定\"后按照提示卸载其他产品！";
			new AlertDialog.Builder(this).setTitle("提示").setMessage(message.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                	uninstall();
                }
            }).show();
		}
		
	}
	
	protected void uninstall() {
		// Takes the first installed package whose name contains com.talledex.zjjk and is not this
		// app; when none is found nothing is launched, which ends the chain.
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		String packageName = null;
		String cPackageName = getPackageName();
		for (PackageInfo packageInfo : packages) {
			if (packageInfo.packageName.contains("com.talledex.zjjk") && !packageInfo.packageName.equals(cPackageName)) {
				packageName = packageInfo.packageName;
				break;
			}
		}
		if (packageName != null) {
			Uri packageUri = Uri.parse("package:" + packageName);
			Intent uninstall = new Intent(Intent.ACTION_DELETE, packageUri);
			startActivityForResult(uninstall, UNINSTALLCODE);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The scan runs again whatever resultCode comes back, so matching packages keep being
		// offered until none remains.
		if(requestCode ==UNINSTALLCODE) {
			uninstall();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public static boolean isCanRun() {
		// Only the value 1 counts as runnable; a non-numeric stored state throws
		// NumberFormatException.
		int state = Integer.parseInt(UserDAO.getServiceState());
		return state == 1;
	}
	/**
	 * A private what-code posted by the three-day check; it must not collide with the other codes
	 * mHandler matches.
	 */
	private static int showThreeFinish = 100;
	private void doInOncreate()
	{
		// Unregistered users get OpeningForm and have their stored name, ID number, tokens and
		// cached user info cleared; doOnCreate is skipped for them.
		if(SettingDAO.isNotRegisted()) {
			Intent intent = new Intent(this,OpeningForm.class);
			startActivity(intent);
			SettingDAO.saveParam("name", "");
			SettingDAO.saveParam("idNumber", "");
			BaseDAO.saveParam("refresh_token", "");
			BaseDAO.saveParam("access_token", "");
			BaseDAO.saveParam("userinfo_data", "");
		} else {
			// OpeningForm itself sets the daily isShowOpening tag and resets showOpening, so this
			// shows it at most once per day unless the service asks again.
			if(SensorServiceForSunshine.showOpening || !AppConfig.isFinishForSometimes("isShowOpening", AppConfig.CompleteType.DAY)) {
				Intent intent = new Intent(this,OpeningForm.class);
				startActivity(intent);
			}
			
			doOnCreate();
		}
		
	}
	private void doOnCreate() {
		// 是否需要从公司服务器上下载最新的参数
		if(AppConfig.isFinishForSometimes("isFetchServerParams", AppConfig.CompleteType.DAY)) {
			// Already fetched today: a fresh Cmd09 has onAfterBkExec(null) called directly instead
			// of execute().
			Cmd09 cmd = new Cmd09();
			try {
				cmd.onAfterBkExec(null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			Cmd09.execute();
		}
		//--- 删除log历史信息 ---begin
		LogDAO.getInstance().deleteHistory();
		//--- 删除log历史信息 ---end
		
		// 判断传感数据是否需要结算
		Cmd33.execute(null);
		
		if(!AppConfig.isFinishForSometimes("baseInfo", AppConfig.CompleteType.DAY))
			Cmd13.execute(null);
		
		//判断前3天的数据是否完整
		ThreadPool.getDefaultThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				// The check runs on a pool thread; only its result is posted, so ElseHintForm is
				// started on the main thread.
				if (SensorDAO.getInstance().isThreeDayFinish()) {
					mHandler.sendEmptyMessage(showThreeFinish);
				}
			}
		});
		FriendVo friendVo=new FriendVo();
		// The Cmd36 reply comes back to mHandler as resultWhat[5][1], which then triggers Cmd4A.
		friendVo.action=Cmd36.actionArr[5];
		Cmd36.execute(mHandler, friendVo);
		//-----------刷新token------
		long oldTime=BaseDAO.getLong("getWeChatTime", 0);//上次刷新的时间戳
		long nowTime=System.currentTimeMillis();//现在的时间戳
		// Worked example: 125 minutes elapsed gives 5 and refreshes, while 120 minutes, or under
		// one minute, gives 0 and skips.
		long mm = (nowTime-oldTime)/1000/60%60;//分钟差(对60取余)
		if(oldTime==0||mm>0){//从未刷新过或分钟差不为0
			refreshToken();
			BaseDAO.saveParam("getWeChatTime", System.currentTimeMillis());
		}
		
		int msgType=getIntent().getIntExtra("msgType", 0);//检查是否是从朋友圈推送过来的
		if(msgType>0){
			Intent intent = new Intent(this,FriendCircleForm.class);
			startActivity(intent);
		}
	}
	

	/**
	 * Created on the main thread, so messages from pool threads are handled there; returning false
	 * lets the Handler's own empty handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what==Cmd36.resultWhat[5][1]) {
				Cmd4A.execute(null, null, null);
			}else if (msg.what==showThreeFinish) {
				Intent intent = new Intent(MainForm.this,ElseHintForm.class);
				startActivity(intent);
			}else if(msg.what==11){
				// Caches the profile JSON fetched by refreshToken, so a later refresh calls Cmd4B
				// only when the profile has changed.
				BaseDAO.saveParam("userinfo_data", userJsonStr);
			}
			return false;
		}
	});

	private void initContextView() {
		setContentView(R.layout.main);
		
	}
	
	@Override
	public void onDestroy() {
		AppUtil.isUpdateStep = false;
		super.onDestroy();
		
		try {
			unregisterReceiver(br);
		} catch (IllegalArgumentException e) {
			// 没有SD卡时接收器未注册
		}
	}
	
	private void test() {
	}
	
	private Fragment mContent;
	
	private void showView(Bundle savedInstanceState) {
		// 设置侧滑菜单
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		
		// Reads back the fragment that onSaveInstanceState stored under mContent; a fresh start
		// falls back to SportFragment.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		if (mContent == null)
			mContent = new SportFragment();

		// set the Above View
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		
		// set the Behind View
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
		
		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(false);
		sm.setBehindScrollScale(0.35f);
		sm.setFadeDegree(0.35f);
		sm.setBackgroundImage(R.drawable.sun_main_bg);
		
		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The back menu grows from 65% to full size as it opens: 0 gives 0.65, 0.5 gives
				// 0.825, 1 gives 1.0.
				float scale = (float) (percentOpen*0.35 + 0.65);
				canvas.scale(scale, scale, -canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		});
		
		sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				
				// The front content shrinks in step, from 1.0 when closed to 0.65 when fully open,
				// pivoted on its left edge at mid-height.
				float scale = (float) (1 - percentOpen * 0.35);
				
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);

			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}
	
	public interface OnSportInfoChangeCallback {
		
		public void onChanged(String data);
	}
	private void refreshToken(){
		ThreadPool.getDefaultThreadPool().execute(new Runnable(){
			@Override
			public void run() {
				try{
		          // Runs only with a stored refresh_token; access_token and openid are read back
		          // from settings after the refresh call, and the profile is fetched only if a
		          // token is present.
		          String refresh_token = BaseDAO.getSettingString("refresh_token", "");
		          if(refresh_token!=null&&!refresh_token.equals("")){
		    			final String url ="https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&refresh_token="+refresh_token;
		    			WxGetTokenUtils.getTokenUtils().getHttpsData(url,WxGetTokenUtils.getToken);
		    			String access_token = BaseDAO.getSettingString("access_token", "");
		    			String openid = BaseDAO.getSettingString("openid", "");
		    			if(access_token!=null&&!access_token.equals("")){
		    				//后台请求获取用户的信息(userInfo)
			    			final String url_userInfo = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
			    			userJsonStr = WxGetTokenUtils.getTokenUtils().getHttpsData(url_userInfo,"userInfo");
		    			}
		    			
		          }
				} catch (Exception e) {
					e.printStackTrace();
					
				}finally{
					// Runs even after a failure: Cmd4B is sent only for a non-empty profile that
					// differs from userinfo_data, and the login-success broadcast is always sent.
					String userinfo_data = BaseDAO.getSettingString("userinfo_data", "");
					if(!userJsonStr.equals(userinfo_data)){
						if(!userJsonStr.equals(""))
						Cmd4B.execute(mHandler,userJsonStr);
					}
					sendBroadcast(new Intent("com.talledex.zjjk.fragment.login.succ.menu"));
				}
			}
		});
	}
	private boolean isOnRegisterOK = false;
	/**
	 * Starts empty so the finally block can compare it even when no fetch happened; it is written
	 * on a pool thread and read in mHandler.
	 */
	private String userJsonStr = "";
	
}
