package com.talledex.zjjk;

import com.talledex.zjjk.db.LogDAO;
import com.talledex.zjjk.svc.AlarmReceiver;
import com.talledex.zjjk.utils.AppUtil;

/**
 * 异常捕获
 */
public class AppExceptHandler implements Thread.UncaughtExceptionHandler{
	private Thread.UncaughtExceptionHandler defaultUEH;

	public AppExceptHandler() {
		// Captures whichever handler was installed before this one.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if( !handleException(ex)) {
			if( defaultUEH != null) {
				defaultUEH.uncaughtException(thread, ex);
			}
		}
	}
	
	/**
	 * Saves the throwable to the database and the log file, then schedules a restart. A null
	 * throwable counts as handled.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return true;
		}
		
		LogDAO.getInstance().save(ex);
		AppUtil.writeLog(ex);

		// 10秒后启动APP
		AlarmReceiver.startAppOnTime(10, ex);
				
		return true;
	}
	
	public static void bindExceptionHandler() {
		// Installs the process-wide default handler once. Forms call this in onCreate and again on
		// their background threads; later calls keep the installed one.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof AppExceptHandler))
			Thread.setDefaultUncaughtExceptionHandler(new AppExceptHandler());
	}
}
