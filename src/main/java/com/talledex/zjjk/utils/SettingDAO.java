package com.talledex.zjjk.utils;

import android.content.SharedPreferences;

import com.talledex.zjjk.vo.SettingVo;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

/**
 * 系统设置: 存于SYS_PARAMS, 读取后缓存在SettingVo中.
 */
public class SettingDAO extends BaseDAO {
	private static volatile SettingVo vo;

	public static SettingVo getVo() {
		if (vo == null) {
			reload();
		}
		return vo;
	}

	/** 重新读取全部设置 */
	public static void reload() {
		SettingVo v = new SettingVo();
		loadSettingParams(v);
		load0x09Params(v);
		vo = v;
	}

	public static void loadSettingParams() {
		loadSettingParams(getVo());
	}

	private static void loadSettingParams(SettingVo v) {
		// 未设置时每日运动时间为06:00到22:00
		v.dayStartTime = getSettingString("dayStartTime", "06:00");
		v.dayEndTime = getSettingString("dayEndTime", "22:00");
		// 节能模式勾选时存0, 未勾选时存1
		v.isAutoMonitor = getInt("isAutoMonitor", 1) == 1;
	}

	public static void load0x09Params() {
		load0x09Params(getVo());
	}

	/**
	 * 计步条件, 取服务器0x09参数; 未下载前的缺省值: 偏差(0.047g为单位)不大于2为静止,
	 * 5~8记为5, 上限40, 重力基准9.8, 活跃度2.
	 */
	private static void load0x09Params(SettingVo v) {
		v.s2 = getInt("s2", 0);
		v.s3 = getInt("s3", 0);
		v.s4 = getInt("s4", 2);
		v.s5 = getInt("s5", 5);
		v.s6 = getInt("s6", 40);
		v.s7 = Double.parseDouble(getSettingString("s7", "9.8"));
		v.s8 = getInt("s8", 0);
		v.s12 = getInt("s12", 3);
		v.s19 = getSettingString("s19", null);
		v.stepSensitivity = getInt("stepSensitivity", 2);
	}

	/** 保存服务器参数(0x09应答), 键名同应答 */
	public static void saveCmd09Params(JSONObject json) {
		SharedPreferences.Editor tx = AppConfig.getSettingConfig().edit();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!key.equals("flag") && !key.equals("msg")) {
				saveParam(tx, key, json.optString(key));
			}
		}
		tx.commit();
	}

	/** 设备标识: 首次使用时生成并保存 */
	public static synchronized String getImei() {
		String imei = getSettingString("imei", null);
		if (imei == null) {
			imei = UUID.randomUUID().toString().replace("-", "");
			saveParam("imei", imei);
		}
		return imei;
	}

	public static boolean isNotRegisted() {
		return getInt("isRegisted", 0) != 1;
	}

	public static void setRegisted(String loginPwd, boolean isRegisted) {
		saveParam("loginPwd", loginPwd);
		saveParam("isRegisted", isRegisted ? 1 : 0);
	}

	/** 注意参数顺序: 值在前, 键在后 */
	public static void saveCommonString(String value, String key) {
		BaseDAO.saveCommonString(key, value);
	}

	public static void saveShowUpdateTimes(String times) {
		saveParam("showUpdateTimes", times);
	}

	public static void setDayStartTime(String time) {
		saveParam("dayStartTime", time);
		getVo().dayStartTime = time;
	}

	public static void setDayEndTime(String time) {
		saveParam("dayEndTime", time);
		getVo().dayEndTime = time;
	}

	/** 是否定时上传数据, 缺省为是 */
	public static boolean getDataIsUpload() {
		return getInt("dataIsUpload", 1) == 1;
	}

	public static Calendar getLastRestartTimeOnException() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getLong("lastRestartTimeOnException", 0));
		return c;
	}

	public static void setLastRestartTimeOnException() {
		saveParam("lastRestartTimeOnException", System.currentTimeMillis());
	}
}
