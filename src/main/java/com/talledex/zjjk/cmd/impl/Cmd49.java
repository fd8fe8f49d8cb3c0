/*
 * Invites friends to a match with command 0x49, sending the given anchiveid list as a friends JSON
 * array. Replies with isOk and flag 1 give the Handler what 1. Other replies, and network or error
 * results seen in onUIExec, give what 0 with the server message.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编号：73
 * 描述：邀请星友参加比赛
 */
public class Cmd49 extends DefaultCmdImpl{

	private Handler mHandler;
	private List<String> anchiveidList;
	
	public Cmd49(Handler handler,List<String> anchiveidList){
		this.mHandler = handler;
		this.anchiveidList = anchiveidList;
	}
	
	/** 执行邀请星友参加比赛 */
	public static void execute(Handler handler,List<String> anchiveidList) {
		ICmdCallback callback = new Cmd49(handler,anchiveidList);
		CmdTemplate.runCmd(CmdConst.CMD_0x49, "邀请星友参加比赛", callback, true);
	}
	
	@Override
	public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj)
			throws Exception {
		//邀请星友参加比赛
		JSONArray jsonArray = new JSONArray();
		// The list must be non-null; an empty list sends an empty friends array.
		for(int i=0;i<anchiveidList.size();i++){
			jsonArray.put(anchiveidList.get(i));
		}
		jsonObj.put("friends", jsonArray);
	}

	@Override
	public void recvTextOnBkExec(CmdResult result) throws Exception {
		// The Handler must be non-null, because both result methods call it without a check.
		Message message = mHandler.obtainMessage();
		if(result.isOk&&result.flag==1){
			message.what=1;
		}else{
			message.what=0;
			message.setData(AppUtil.getStringAsABundle(result.msg, "message"));
		}
		mHandler.sendMessage(message);
	}
	
	@Override
	public void onUIExec(CmdResult result) {
		super.onUIExec(result);
		//网络异常或出错
		if(result.netWorkError||result.isError){
			Message message = mHandler.obtainMessage();
			message.what=0;
			message.setData(AppUtil.getStringAsABundle(result.msg, "message"));
			mHandler.sendMessage(message);
		}
	}

}
