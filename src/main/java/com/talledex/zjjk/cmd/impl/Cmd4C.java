/*
 * Cancels a match identified by gameId (CMD_0x4C). The handler receives 11 when the server answers
 * with isOk and flag 1. Every other case, including network and error results from onUIExec,
 * arrives as 10 with the message, so one branch of the caller covers all failures. mHandler is
 * dereferenced without a check and must be non-null.
 */
package com.talledex.zjjk.cmd.impl;

import android.os.Handler;
import android.os.Message;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.utils.AppUtil;

import org.json.JSONObject;

/** 取消比赛*/
public class Cmd4C extends DefaultCmdImpl {
	private Handler mHandler;
	private int gameId;
	
	public static  void  execute(Handler handler,int gameId){
		ICmdCallback cmd=new Cmd4C(handler, gameId);
		CmdTemplate.runCmd(CmdConst.CMD_0x4C, "取消比赛", cmd,true);
	}

	public Cmd4C(Handler handler,int gameId) {
		mHandler=handler;
		this.gameId=gameId;
	}

	@Override
	public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
		jsonObj.put("gameId", gameId);
	}
	@Override
	public void recvTextOnBkExec(CmdResult result) throws Exception {
		Message message = mHandler.obtainMessage();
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
			message.what = 10;
			message.setData(AppUtil.getStringAsABundle(result.msg, "message"));
			mHandler.sendMessage(message);
		}
	}
	
}
