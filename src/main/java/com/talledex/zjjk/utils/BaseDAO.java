package com.talledex.zjjk.utils;

import android.content.SharedPreferences;
import android.database.Cursor;

/**
 * 参数存取: 系统参数存于SYS_PARAMS, "common"参数存于COMMON_INFO.
 * 数字也存为字符串, 因此既可用getInt/getLong读取, 也可用getSettingString读取.
 */
public class BaseDAO {

	public static void saveParam(String key, String value) {
		SharedPreferences.Editor tx = AppConfig.getSettingConfig().edit();
		saveParam(tx, key, value);
		tx.commit();
	}

	public static void saveParam(String key, int value) {
		saveParam(key, String.valueOf(value));
	}

	public static void saveParam(String key, long value) {
		saveParam(key, String.valueOf(value));
	}

	/** 写入调用者的editor, 由调用者提交 */
	public static void saveParam(SharedPreferences.Editor tx, String key, String value) {
		tx.putString(key, value);
	}

	public static void saveParam(SharedPreferences.Editor tx, String key, int value) {
		tx.putString(key, String.valueOf(value));
	}

	public static String getSettingString(String key, String def) {
		return AppConfig.getSettingConfig().getString(key, def);
	}

	public static int getInt(String key, int def) {
		return (int) getLong(key, def);
	}

	public static long getLong(String key, long def) {
		try {
			return Long.parseLong(getSettingString(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static void saveCommonString(String key, String value) {
		AppConfig.getCommonInfoConfig().edit().putString(key, value).commit();
	}

	public static String getCommonString(String key, String def) {
		return AppConfig.getCommonInfoConfig().getString(key, def);
	}

	public static void saveCommonInt(String key, int value) {
		AppConfig.getCommonInfoConfig().edit().putInt(key, value).commit();
	}

	public static int getCommonInt(String key, int def) {
		return AppConfig.getCommonInfoConfig().getInt(key, def);
	}

	/** 服务状态, 1为启用(缺省) */
	public static String getServiceState() {
		return getSettingString("serviceState", "1");
	}

	protected static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
