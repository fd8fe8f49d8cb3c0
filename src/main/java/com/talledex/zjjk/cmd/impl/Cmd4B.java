/*
 * Sends the caller's weixin user profile to the server (CMD_0x4B) so it is bound to the account.
 * The supplied JSON text is parsed, its "language" entry removed, and the rest nested under
 * "weixinUser". The handler receives 11 on success, 10 with the server message otherwise, and 0
 * from onUIExec for network or error results. mHandler is used without a null check, so callers
 * must pass one.
 */
package com.talledex.zjjk.cmd.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.utils.AppUtil;

import org.json.JSONObject;

/** 绑定微信用户信息 */
public class Cmd4B extends DefaultCmdImpl {
	private Handler mHandler;
	private String jsonStr;
	
	public static  void  execute(Handler handler,String jsonStr){
		ICmdCallback cmd=new Cmd4B(handler, jsonStr);
		CmdTemplate.runCmd(CmdConst.CMD_0x4B, "绑定微信用户信息", cmd,true);
	}

	public Cmd4B(Handler handler,String jsonStr) {
		mHandler=handler;
		this.jsonStr=jsonStr;
	}

	@Override
	public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
		// jsonStr must be the text of a JSON object; anything else throws JSONException here and
		// the request is not built.
		JSONObject jsonObject=new JSONObject(jsonStr);
		jsonObject.remove("language");
		jsonObj.put("weixinUser", jsonObject);
		Log.e("!!!", jsonObj.toString());
	}
	@Override
	public void recvTextOnBkExec(CmdResult result) throws Exception {
		Message message = mHandler.obtainMessage();
		// Success needs both isOk and flag 1; every other case carries the message so the caller
		// can show why it failed.
		if(result.isOk && result.flag==1){
			message.what=11;
		}else{
			message.what = 10;
			message.setData(AppUtil.getStringAsABundle(result.msg, "message"));
		}
		mHandler.sendMessage(message);
	}
	
	@Override
	public void onUIExec(CmdResult result) {
		super.onUIExec(result);
		if( result.netWorkError || result.isError){
			Message message = mHandler.obtainMessage();
			message.what = 0;
			message.setData(AppUtil.getStringAsABundle(result.msg, "message"));
			mHandler.sendMessage(message);
		}
	}
	
}
