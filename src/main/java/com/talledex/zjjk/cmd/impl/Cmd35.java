/*
 * Fetches feedback replies with command 0x35, adding no request fields, and turns each reply with
 * non-empty content and time into a ChatVo marked user 0. Non-empty results are saved through
 * TellUsDAO. A Handler caller then receives an empty Message, while a Context caller gets the
 * com.talledex.zjjk.Chat.msg broadcast. An empty result, or one where every entry is skipped,
 * saves and notifies nothing.
 */
package com.talledex.zjjk.cmd.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.entity.ChatVo;
import com.talledex.zjjk.sunshine.db.TellUsDAO;
import com.talledex.zjjk.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编号：53
 * 描述：获取反馈信息
 */
public class Cmd35 extends DefaultCmdImpl{
	
	private Handler mHandler; /* 回调handler */
	
	/** 获取反馈信息 */
	public Cmd35(Handler handler){
		this.mHandler = handler;
	}
	
	/** 执行获取反馈信息 */
	public static void execute(Handler handler) {
		ICmdCallback callback = new Cmd35(handler);
		CmdTemplate.runCmd(CmdConst.CMD_0x35, "获取反馈信息", callback, true);
	}

	/** 无handler时，用于在收到新消息后发送广播 */
	private Context mContext;
	public Cmd35(Context context){
		this.mContext = context;
	}
	
	/** 执行获取反馈信息 */
	public static void execute(Context context) {
		ICmdCallback callback = new Cmd35(context);
		CmdTemplate.runCmd(CmdConst.CMD_0x35, "获取反馈信息", callback, true);
	}
	
	/** 构建要发送的数据 */
	public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {}

	/** 接收到服务端返回的数据后，处理数据 */
	public void recvTextOnBkExec(CmdResult result) throws Exception{
		if(result.isOk){
			// getJSONArray throws when the reply has no feedback array, so the exception leaves
			// this method before anything is saved.
			JSONArray jsonArray = result.jsonObj.getJSONArray("feedback");
			List<ChatVo> listChat=new ArrayList<ChatVo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				   JSONObject jsonObj = jsonArray.getJSONObject(i);  
				   String cotent=JSONUtil.getString(jsonObj, "content", "");
				   String time = JSONUtil.getString(jsonObj, "time", "");
				   // An entry missing either field is dropped instead of being saved with an empty
				   // value.
				   if(time.equals("")||cotent.equals("")){
					   continue;
				   }
				   ChatVo chatVo = new ChatVo();
				   chatVo.user=0;
				   chatVo.message=cotent;
				   chatVo.time=time;
				   listChat.add(chatVo);
			 }
			//传handler时，保存后通知handler；否则保存后发送广播
			if (mHandler!=null) {
				if (listChat.size() > 0) {
					Message msg = mHandler.obtainMessage();
					// 将消息记录到数据库并更新UI
					TellUsDAO.getInstance().saveMessageList(listChat);
					mHandler.sendMessage(msg);
				}
			} else {
				if (listChat.size() > 0) {
					TellUsDAO.getInstance().saveMessageList(listChat);
					// Without a Handler or a Context the messages are still saved, but nothing is
					// notified.
					if (mContext!=null) {
						//通知有新消息
						mContext.sendBroadcast(new Intent("com.talledex.zjjk.Chat.msg"));
					}
				}
			}
		}
	}
}
