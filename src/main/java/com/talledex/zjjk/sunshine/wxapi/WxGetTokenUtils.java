/*
 * Calls the WeChat OAuth endpoints over HTTP GET and stores their results through BaseDAO.
 * getHttpsData fetches with get, parses the JSON and treats a nonzero errcode like a failure.
 * Then, depending on mode, saveToken records the token set, or saveUserInfo records profile fields
 * and calls savePhoto, which reuses get to download the avatar. getTokenUtils hands out one shared
 * instance, which keeps no per-request state.
 */
package com.talledex.zjjk.sunshine.wxapi;

import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.JSONUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 微信授权接口：换取/刷新access_token，获取用户信息（昵称、头像）。
 * 结果保存在设置中，供登录状态、昵称和头像的界面读取。
 */
public class WxGetTokenUtils {
	/** 换取或刷新access_token；其他模式（"userInfo"）为获取用户信息 */
	public static final String getToken = "getToken";
	/** 用户头像文件名（AppUtil.getPhotoSd("headr.png")读取） */
	private static final String HEAD_NAME = "headr.png";
	/**
	 * Single shared instance, created lazily under the class lock in getTokenUtils.
	 */
	private static WxGetTokenUtils tokenUtils;

	private WxGetTokenUtils() {
	}

	/**
	 * synchronized so two first calls at the same time cannot create two instances.
	 */
	public static synchronized WxGetTokenUtils getTokenUtils() {
		if (tokenUtils == null) {
			tokenUtils = new WxGetTokenUtils();
		}
		return tokenUtils;
	}

	/**
	 * GET请求微信接口，返回应答的JSON；请求失败或应答带errcode时返回""，从不返回null。
	 * getToken模式保存access_token、refresh_token、openid和unionid（有则保存）；失败时只清空
	 * access_token，已有的refresh_token保留登录状态。
	 * 用户信息模式保存头像地址（headUrl和headimgurl）、昵称nickName、unionid，并下载头像。
	 */
	public String getHttpsData(String url, String mode) {
		String data = "";
		JSONObject json = null;
		try {
			// get throws on any status other than 200, and a body that is not JSON fails in the
			// next line. Both reach the catch with json null.
			data = new String(get(url), "UTF-8");
			json = new JSONObject(data);
			// An error reply is valid JSON with errcode, so it is turned into null here to be
			// handled exactly like a network failure.
			if (JSONUtil.getInt(json, "errcode", 0) != 0) {
				json = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		// Only the exact string getToken selects token mode. Any other mode, null included, is
		// treated as user info.
		if (getToken.equals(mode)) {
			saveToken(json);
		} else if (json != null) {
			saveUserInfo(json);
		}
		// The raw text is returned only when parsing succeeded with no errcode. For example, a
		// reply of {"errcode":40001} returns "".
		return json == null ? "" : data;
	}

	private void saveToken(JSONObject json) {
		// A failure, or a reply without access_token, clears only access_token. refresh_token and
		// openid are untouched, so a later refresh can still use them.
		if (json == null || !json.has("access_token")) {
			BaseDAO.saveParam("access_token", "");
			return;
		}
		BaseDAO.saveParam("access_token", JSONUtil.getString(json, "access_token", ""));
		BaseDAO.saveParam("refresh_token", JSONUtil.getString(json, "refresh_token", ""));
		BaseDAO.saveParam("openid", JSONUtil.getString(json, "openid", ""));
		// 刷新token的应答没有unionid
		if (json.has("unionid")) {
			BaseDAO.saveParam("unionid", JSONUtil.getString(json, "unionid", ""));
		}
	}

	private void saveUserInfo(JSONObject json) {
		String headUrl = JSONUtil.getString(json, "headimgurl", "");
		BaseDAO.saveParam("headUrl", headUrl);
		// The same URL is stored under two keys, because different screens read different names.
		BaseDAO.saveParam("headimgurl", headUrl);
		BaseDAO.saveParam("nickName", JSONUtil.getString(json, "nickname", ""));
		if (json.has("unionid")) {
			BaseDAO.saveParam("unionid", JSONUtil.getString(json, "unionid", ""));
		}
		// An empty headimgurl skips the download, so an older headr.png file stays in place.
		if (AppUtil.isNotEmpty(headUrl)) {
			savePhoto(headUrl);
		}
	}

	/**
	 * 下载头像到 IMAGE_PATH/head/headr.png
	 */
	private void savePhoto(String headUrl) {
		FileOutputStream out = null;
		try {
			byte[] photo = get(headUrl);
			// mkdirs creates IMAGE_PATH too if it is missing. AppUtil.getPhotoSd reads from this
			// folder.
			File dir = new File(AppUtil.IMAGE_PATH + "head/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The whole image is already in memory from get, so a failed download never truncates
			// the existing file. Only a failed write can do that.
			out = new FileOutputStream(new File(dir, HEAD_NAME));
			out.write(photo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream in = null;
		try {
			// Any non-200 status, redirects included, is reported as an IOException that names the
			// status and URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
			}
			in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} finally {
			if (in != null)
				in.close();
			conn.disconnect();
		}
	}
}
