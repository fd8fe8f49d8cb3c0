/*
 * Checks for a newer app version and sends the user to the download page. checkVersion posts ptype
 * 1 (SOFT_VERSION) and compares the server's main.sub version with AppUtil.version. If the server
 * version is newer, onUIExec saves the show-update flag "1" and the release notes and sends the
 * handler 1. Otherwise it saves "0" and sends 0 with either the error text or an up-to-date
 * message. download reads the saved notes into a dialog and opens the download page, and
 * doDownload writes a binary reply to the local APK file.
 */
package com.talledex.zjjk.cmd.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.utils.SettingDAO;

import java.io.InputStream;

import org.json.JSONObject;

/** 软件版本检测/下载/更新*/
public class SoftUpdate{
	public static final String APK_FILE_NAME="HealthSensor.apk";
	
	//1.	取版本信息
	public static void checkVersion(final Handler handler){
		CmdTemplate.runCmd(CmdConst.SOFT_VERSION, "获取版本信息", new DefaultCmdImpl(){
			
			@Override
			public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
				jsonObj.put("ptype", 1);
			}
			
			@Override
			public void recvTextOnBkExec(CmdResult result) throws Exception {
				JSONObject jsonObj=result.jsonObj;
				// getInt throws when "flag" is missing, so such a reply never reaches the version
				// comparison.
				result.isOk=jsonObj.getInt("flag")==1;
				if(result.isOk){
					String svrVersion=JSONUtil.getInt(jsonObj, "mainversion", 0)+"."+JSONUtil.getInt(jsonObj, "subversion", 0);//服务器上的版本
					try{
						// 主、次版本号分别按整数比较（1.10 比 1.9 新）
						String[] localParts=AppUtil.version.split("\\."), svrParts=svrVersion.split("\\.");
						int mainDiff=Integer.parseInt(svrParts[0])-Integer.parseInt(localParts[0]);
						int localSub=localParts.length>1?Integer.parseInt(localParts[1]):0;
						result.isOk=mainDiff>0||mainDiff==0&&Integer.parseInt(svrParts[1])>localSub;
					}catch (Exception e) {
						// Any parse failure counts as "no update" rather than an error.
						result.isOk=false;
					}
				}
			}

			@Override
			public void onUIExec(CmdResult result) {
					if(result.isOk){
						// "1" marks a pending update; download resets it to "0" once the user
						// confirms.
						SettingDAO.saveShowUpdateTimes("1");
						String instruction=JSONUtil.getString(result.jsonObj, "instruction", "");
						if(!instruction.equals("")){
						// The server marks line breaks and tabs with <br> and <tab>. Empty notes
						// are not saved, so older notes remain.
						instruction=instruction.replace("<br>","\n").replace("<tab>", "\t");//替换换行符和制表符
						SettingDAO.saveParam("instruction", instruction);
						}
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}else{
						SettingDAO.saveShowUpdateTimes("0");
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							// isOk is also false when the server version is merely not newer.
							// isError separates a real failure from the up-to-date case.
							if(result.isError){
								msg.setData(AppUtil
										.getStringAsABundle(result.msg, "message"));}
							else{
								msg.setData(AppUtil
										.getStringAsABundle("您安装的是 V"+AppUtil
												.getAppVersion()+ "，已是最新版!","message"));}
							handler.sendMessage(msg);
						}
					}
			}
		}, true);
	}
	
	//2.	下载软件
	public static void download(final Context context){
		String show=SettingDAO.getSettingString("instruction", "");
		// Without saved release notes, the dialog shows a generic confirmation text.
		if(show.equals("")){
		show="提示：检测到软件有新版本,确定更新软件吗？";
		}
		AppUtil.alertDialog("软件更新", show, "更新",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("http://download.example");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
						// Cleared only after the user confirms; "取消" passes a null listener, so
						// cancelling keeps the flag.
						SettingDAO.saveShowUpdateTimes("0");
					}
				}, "取消", null, context);
	}
	
	@SuppressWarnings("unused")
	private static void doDownload(final Context context){
		CmdTemplate.runCmd(CmdConst.SOFT_DOWNLOAD, "下载软件", new DefaultCmdImpl(){
			
			@Override
			public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
				jsonObj.put("ptype", 1);
			}

			@Override
			public void recvBinaryOnBkExec(CmdResult result, InputStream in) throws Exception {
				// The whole binary reply is saved as APK_FILE_NAME under
				// AppUtil.DOWNLOAD_APK_PATH.
				writeToFile(result, in, AppUtil.DOWNLOAD_APK_PATH,APK_FILE_NAME,"下载软件",context);
			}

			
			@Override
			public void onUIExec(CmdResult result) {
				// 下载结果无需在界面上处理
			}
		}, false);
	}
}
