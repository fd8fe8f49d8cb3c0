/*
 * Static helpers built around the application context in ctx. init must run before most of them:
 * it stores the context, reads the version name, recomputes the storage paths and creates their
 * folders. A static block also fills the paths when the class loads. Toasts, notifications,
 * network checks and syncAppDataFile read ctx, and the other helpers cover dates, log appends and
 * closing a database left inside a transaction.
 */
package com.talledex.zjjk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.svc.BaseSensorService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

/**
 * 应用公共工具: 上下文、SD卡目录、提示、状态栏通知、日期和数据库关闭.
 */
public class AppUtil {
	/**
	 * Set by init, or by ALongRunningReceiver when it is missing. Helpers that use resources or
	 * system services throw NullPointerException while it is null.
	 */
	public static Context ctx;
	public static String version;
	public static boolean isScreenOn = true;
	/** 主界面可见时为true, 计步后才广播步数刷新 */
	public static boolean isUpdateStep = false;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, computed in long because the first factor is long.
	 */
	public static final long DAY_MILLISECOND = 24L * 60 * 60 * 1000;

	// SD卡上本应用自己的目录(无需存储权限), 均以"/"结尾; 类加载后即可使用, init时重新设置并创建.
	public static String ROOT_PATH;
	public static String IMAGE_PATH;
	public static String MP3_PATH;
	public static String VIDEO_PATH;
	public static String RECORDING_PATH;
	public static String DOWNLOAD_APK_PATH;

	private static final String CHANNEL_ID = "sunshine";

	static {
		setPaths();
	}

	private static void setPaths() {
		ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.talledex.zjjk.sunshine/files/" + ProductInfo.getName();
		// Every path below is ROOT_PATH plus a folder name and a trailing '/', so file paths are
		// built by concatenation, such as IMAGE_PATH + name.
		IMAGE_PATH = ROOT_PATH + "image/";
		MP3_PATH = ROOT_PATH + "mp3/";
		VIDEO_PATH = ROOT_PATH + "video/";
		RECORDING_PATH = ROOT_PATH + "recording/";
		DOWNLOAD_APK_PATH = ROOT_PATH + "download/";
	}

	public static void init(Context context) {
		ctx = context.getApplicationContext();
		version = getAppVersion();
		// Recomputed just before the folders are made, so the folders created match the current
		// external-storage path. mkdirs creates missing parents and returns false without error
		// for folders that already exist.
		setPaths();
		for (String path : new String[] { ROOT_PATH, IMAGE_PATH, MP3_PATH, VIDEO_PATH, RECORDING_PATH, DOWNLOAD_APK_PATH }) {
			new File(path).mkdirs();
		}
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 首次运行时把程序自带的声音文件(assets/mp3)复制到MP3_PATH.
	 */
	public static void syncAppDataFile() {
		// The flag becomes 1 only after every asset has been copied. An IOException skips the
		// flag, so the next call copies all files again and overwrites any already copied.
		if (BaseDAO.getInt("isSyncAppDataFile", 0) == 1) {
			return;
		}
		try {
			for (String name : ctx.getAssets().list("mp3")) {
				InputStream in = ctx.getAssets().open("mp3/" + name);
				FileOutputStream out = new FileOutputStream(MP3_PATH + name);
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks until read reports the end of the stream.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
			BaseDAO.saveParam("isSyncAppDataFile", 1);
		} catch (IOException e) {
			writeLog(e);
		}
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public static void setNetwork(final Activity activity) {
		alertDialog("网络提示", "网络不可用，是否设置网络？", "设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system wireless settings. The cancel button has no listener, so it
				// only closes the dialog.
				activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		}, "取消", null, activity);
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String className) {
		android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (android.app.ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// Exact match on the full class name, so callers must pass the service class's
			// getName(), not its simple name.
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** 是否安装了本公司的其他产品 */
	public static boolean hasOtherProduct(Context context) {
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			// Any installed package whose name contains this prefix counts, except this app's own
			// package.
			if (info.packageName.contains("com.talledex.zjjk") && !info.packageName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static String getAppVersion() {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string rather than null when the lookup fails.
			return "";
		}
	}

	public static void toast(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	/**
	 * 可在任意线程调用, 提示在主线程显示; 空文本不提示.
	 * @param duration Toast.LENGTH_SHORT/LENGTH_LONG 或毫秒数(大于2000为长提示)
	 */
	public static void toast(final String text, final int duration) {
		if (isEmpty(text)) {
			return;
		}
		// Always posted to the main looper, even from the main thread, so the toast shows after
		// the current message finishes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// LENGTH_LONG, or any value above 2000 ms, gives a long toast, and everything else
				// a short one. For example, 3000 gives long and 1500 gives short.
				boolean isLong = duration == Toast.LENGTH_LONG || duration > 2000;
				Toast.makeText(ctx, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void alertDialog(String title, String msg, String posText, DialogInterface.OnClickListener pos,
			String negText, DialogInterface.OnClickListener neg, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(posText, pos).setNegativeButton(negText, neg).show();
	}

	public static void sendStatusBarMsg(int id, int reqCode, String text, int x) {
		// Every sendStatusBarMsg variant goes through notify. This one opens the main screen on
		// tap and clears itself when tapped.
		notify(id, reqCode, text, null, true);
	}

	public static void sendStatusBarMsg(int id, int reqCode, String text, Intent intent, boolean autoCancel, int x) {
		notify(id, reqCode, text, intent, autoCancel);
	}

	public static void sendStatusBarMsg(int id, int reqCode, int reqCode2, String text, Intent intent, boolean autoCancel) {
		notify(id, reqCode, text, intent, autoCancel);
	}

	/** 周小结通知 */
	public static void sendStatusBarMsg_weekGuide(int id, int reqCode, String text) {
		notify(id, reqCode, text, null, true);
	}

	/** 状态栏通知, 点击打开intent(为空时打开主界面) */
	private static void notify(int id, int reqCode, String text, Intent intent, boolean autoCancel) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating the channel on every call is harmless, because re-creating an existing channel
		// ID does not reset the user's settings for it.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, ProductInfo.getAppName(), NotificationManager.IMPORTANCE_DEFAULT));
		if (intent == null) {
			intent = new Intent(ctx, ProductInfo.getMainFormClass());
		}
		// reqCode keeps PendingIntents apart. A repeated reqCode reuses the existing one, and
		// FLAG_UPDATE_CURRENT swaps in the new intent's extras.
		PendingIntent pi = PendingIntent.getActivity(ctx, reqCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(ctx, CHANNEL_ID).setSmallIcon(ProductInfo.icon)
				.setContentTitle(ProductInfo.getAppName()).setContentText(text)
				.setContentIntent(pi).setAutoCancel(autoCancel).build();
		// Posting with an id already in use replaces that notification instead of adding another.
		nm.notify(id, n);
	}

	/**
	 * Removes every notification this app has posted, not just one id.
	 */
	public static void cancelStatusBarIcon() {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void sendMsgSwitchTab(int tab) {
		Intent intent = ActionUtil.getActionIntent(ActionUtil.ACTION_SWITCH_TAB);
		// The tab index travels in the extra "tab".
		intent.putExtra("tab", tab);
		ctx.sendBroadcast(intent);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void cancelTime(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}

	/** 追加一行到ROOT_PATH下的debug_log.txt */
	public static synchronized void writeLog(String msg) {
		try {
			// Opens in append mode and closes after each line, so every call is written out at
			// once. synchronized keeps lines from concurrent callers apart.
			FileWriter w = new FileWriter(ROOT_PATH + "debug_log.txt", true);
			w.write(formatDateTime(new Date()) + " " + msg + "\r\n");
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writeLog(Throwable e) {
		writeLog(getExceptionStackTrace(e));
	}

	public static String getExceptionStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		// Captures the whole printed trace, causes included, as text.
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * 关闭游标和数据库. openDB()打开时已开始事务, 这里标记事务成功并结束后再关闭.
	 */
	public static void closeDB(Cursor cursor, SQLiteDatabase db) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				// Transactions can nest, so each pass marks the innermost one successful and ends
				// it until none is left. Pending writes are committed before close.
				while (db.inTransaction()) {
					db.setTransactionSuccessful();
					db.endTransaction();
				}
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** yyyyMMdd */
	public static String formatDate2(Date date) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe. The default
		// locale and time zone apply.
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}

	public static String formatDate2(Calendar c) {
		return formatDate2(c.getTime());
	}

	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String formatHHmm(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	public static Date parseDateYYYYMMDD(String s) {
		try {
			return new SimpleDateFormat("yyyyMMdd").parse(s);
		} catch (ParseException e) {
			// Turns the checked exception into an unchecked one, so callers need no try block, but
			// malformed text still throws.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * "HH:mm" 转为 {时, 分}; 未设置(null)时为 {0, 0}.
	 */
	public static int[] parseTime(String time) {
		if (isEmpty(time)) {
			return new int[] { 0, 0 };
		}
		// Expects a colon between the parts and trims spaces around each one; for example, " 7:05"
		// gives {7, 5}.
		String[] ss = time.split(":");
		return new int[] { Integer.parseInt(ss[0].trim()), Integer.parseInt(ss[1].trim()) };
	}

	public static void clearHMS(Calendar c) {
		// Zeroes the time fields and keeps the date, leaving the calendar at the start of its day.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/** 移到本周一(周日属于上一周) */
	public static void setToMonday(Calendar c) {
		int day = c.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so MONDAY - day steps back to Monday:
		// Thursday (5) moves -3, and Sunday moves -6 to the Monday before. The time of day is not
		// changed.
		c.add(Calendar.DAY_OF_YEAR, day == Calendar.SUNDAY ? -6 : Calendar.MONDAY - day);
	}

	/** 自当天00:00:00起的秒数 */
	public static long getSecondForDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Example: 01:02:03 gives 3600 + 120 + 3 = 3723.
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	public static long getDateSecond(Date date) {
		// Integer division drops the milliseconds.
		return date.getTime() / 1000;
	}

	/** 现在是否在每日运动时间内(含开始, 不含结束) */
	public static boolean isSportTime() {
		Calendar c = Calendar.getInstance();
		// Minutes since midnight, so 08:30 is 510. The start and end bounds are compared in this
		// unit, and a range where start >= end never matches.
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		return now >= BaseSensorService.getStartTime() && now < BaseSensorService.getEndTime();
	}

	public static Bundle getStringAsABundle(String value, String key) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return b;
	}

	public static String getStringFromBundle(Bundle b, String key) {
		return b.getString(key);
	}

	public static byte[] jsonAsBytes(JSONObject json) {
		// UTF-8 bytes of the compact JSON text.
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** 按名称查找drawable, 没有时为0 */
	public static int getDrawableId(String name) {
		// getIdentifier returns 0 when no drawable has that name.
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	/** 读取IMAGE_PATH/head/下的头像, 没有时为null */
	public static Bitmap getPhotoSd(String fileName) {
		File file = new File(IMAGE_PATH + "head/", fileName);
		// Also returns null when the file exists but cannot be decoded, because decodeFile returns
		// null in that case.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public static int getScreenWidth(View view) {
		// Uses the view's context for the display metrics.
		return ActivityUtils.getScreenWidth(view.getContext());
	}

	public static int getScreenHeight(View view) {
		return ActivityUtils.getScreenHeight(view.getContext());
	}
}
