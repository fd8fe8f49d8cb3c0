package com.talledex.zjjk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON取值: json为空、键不存在或值为null时返回缺省值, 不抛异常.
 */
public class JSONUtil {

	public static String getString(JSONObject json, String key, String def) {
		if (json == null || json.isNull(key)) {
			return def;
		}
		return json.optString(key, def);
	}

	public static int getInt(JSONObject json, String key, int def) {
		return json == null ? def : json.optInt(key, def);
	}

	public static double getDouble(JSONObject json, String key, double def) {
		return json == null ? def : json.optDouble(key, def);
	}

	/** 不存在或不是对象时为null */
	public static JSONObject getJsonObj(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	/** 不存在或不是数组时为null */
	public static JSONArray getJsonArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}
}
