/*
 * Registers a user: execute wraps a UserVo in a command that the template runs as CMD_REGISTER.
 * The request body holds the profile fields plus device model, OS release and app version. On
 * success the reply's report links, organisation, service dates, login password and user record
 * are stored and registFailure is set to "2"; on failure it is set to "1". The final step reports
 * the outcome to the caller's Handler.
 */
package com.talledex.zjjk.cmd.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.UserVo;

import org.json.JSONObject;

/**
 * 注册号码
 * 
 */
public class Cmd01 extends DefaultCmdImpl {

	/**
	 * May be null, in which case onUIExec reports nothing.
	 */
	private Handler handler;
	private UserVo vo;

	public Cmd01(UserVo vo, Handler handler) {
		this.vo = vo;
		this.handler = handler;
	}
	
	public static void execute(UserVo vo, Handler handler) {
		ICmdCallback cmd=new Cmd01(vo, handler);
		CmdTemplate.runCmd(CmdConst.CMD_REGISTER, "注册", cmd,true);
	}

	@Override
	public void buildDataOnBkExec(CmdParams cmdParams, final JSONObject jsonObj)throws Exception {
		// Only "1" maps to 1, and every other value, including null, is sent as 2. age and height
		// must be integer strings and weight a decimal string, or the parse throws out of this
		// method.
		jsonObj.put("sex", "1".equals(vo.sex)?1:2);
		jsonObj.put("age", Integer.parseInt(vo.age));
		jsonObj.put("height", Integer.parseInt(vo.height));
		jsonObj.put("weight", Double.parseDouble(vo.weight));
		jsonObj.put("phone", vo.phone);
		jsonObj.put("bindphone", vo.phone);
		jsonObj.put("code", vo.code);
		jsonObj.put("password", vo.password);
		
		// kb is optional and omitted when empty; when present it must be an integer string.
		if(!AppUtil.isEmpty(vo.kb))
			jsonObj.put("kb", Integer.parseInt(vo.kb));
		jsonObj.put("name", vo.name);
		jsonObj.put("nickname", vo.nickName);
		jsonObj.put("model", Build.MANUFACTURER + " " + Build.MODEL);
		jsonObj.put("systemVersion", Build.VERSION.RELEASE);
		jsonObj.put("version", AppUtil.getAppVersion());
		jsonObj.put("market", 11);
		
		// 日志中不写密码和验证码
		JSONObject logObj = new JSONObject(jsonObj.toString());
		logObj.remove("password");
		logObj.remove("code");
		Log.i("cmd01", logObj.toString());
	}
	
	@Override
	public void recvTextOnBkExec(CmdResult cmdResult) throws Exception {
		if(cmdResult.isOk){
			SettingDAO.saveParam("registFailure", "2");
			
			JSONObject jsonObj = cmdResult.jsonObj;
			String appraiseurl = JSONUtil.getString(jsonObj, "appraiseurl", "");  
			String tcmurl = JSONUtil.getString(jsonObj, "tcmurl", "");
			String idxRptUrl = JSONUtil.getString(jsonObj, "idxRptUrl", "");
			// Report and TCM links are stored, each with its completion flag, only when the reply
			// carries them, while idxRptUrl is saved even when empty.
			if(!appraiseurl.equals("")){
				UserDAO.saveParam("reportComp", "1");
				UserDAO.saveParam("reporturl", appraiseurl);
			}
			
			if(!tcmurl.equals("")){
				UserDAO.saveParam("zhongyiComp", "1");
				UserDAO.saveParam("zhongyiurl", tcmurl);
			}
			
			UserDAO.saveParam("idxRptUrl", idxRptUrl);
			String orgName = JSONUtil.getString(jsonObj, "orgName", "");
			String registdate = JSONUtil.getString(jsonObj, "registdate", "");
			String serviceDeadline = JSONUtil.getString(jsonObj, "serviceDeadline", "");
			SettingDAO.saveParam("orgName", orgName);
			SettingDAO.saveParam("registdate", registdate);
			SettingDAO.saveParam("serviceDeadline", serviceDeadline);
			
			String loginPwd = JSONUtil.getString(cmdResult.jsonObj, "loginPwd", null);
			SettingDAO.setRegisted(loginPwd, true);
			UserDAO.saveForRegistOK(cmdResult.jsonObj);
		}else{
			SettingDAO.saveParam("registFailure", "1");
		}
	}

	
	@Override
	public void onUIExec(CmdResult cmdResult) {
		if(handler !=null){
			Message msg = handler.obtainMessage();
			
			if (cmdResult.isOk) {
				// what is 1 on success, 2 for a network failure and 0 for any other failure; obj
				// carries cmdResult.msg in each case.
				msg.what=1;
				msg.obj = cmdResult.msg;
				
			} else {
				if(cmdResult.netWorkError){
					msg.what=2;
					msg.obj = cmdResult.msg;
				}else{
					msg.what=0;
					msg.obj = cmdResult.msg;
				}
				
			}
			
			handler.sendMessage(msg);
		}
	}
	
}
