/*
 * Creates a match with command 0x48 by sending the match type, then reports to the Handler: what 1
 * on success, or what 0 with the server message otherwise. On success, the passed MatchGameVo is
 * updated in place with the server's gameId, marked with status 1 and as uploaded, and saved
 * through FriendDAO.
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
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.vo.MatchGameVo;

import org.json.JSONObject;

/**
 * 编号：72
 * 描述：创建比赛
 */
public class Cmd48 extends DefaultCmdImpl{

	private Handler mHandler;
	private MatchGameVo vo;
	
	public Cmd48(Handler handler,MatchGameVo vo){
		this.mHandler = handler;
		this.vo = vo;
	}
	
	/** 执行创建比赛 */
	public static void execute(Handler handler,MatchGameVo vo) {
		ICmdCallback callback = new Cmd48(handler,vo);
		CmdTemplate.runCmd(CmdConst.CMD_0x48, "创建比赛", callback, true);
	}
	
	@Override
	public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj)
			throws Exception {
		//运动类型
		if(vo!=null){
			jsonObj.put("gameType", vo.matchGameType);
		}
	}

	@Override
	public void recvTextOnBkExec(CmdResult result) throws Exception {
		// mHandler is used without a null check, so callers must pass a Handler.
		Message message = mHandler.obtainMessage();
		// Success needs both isOk and flag 1; any other reply reaches the else branch and sends
		// what 0.
		if(result.isOk&&result.flag==1){
			message.what=1;
			//更新本地vo对象
			int gameId = JSONUtil.getInt(result.jsonObj, "gameId", 0);
			vo.matchGameId = gameId;
			vo.matchGameStatus = 1;
			vo.isUpload = 1;
			vo.anchiveid = "1";
			//更新本地数据库
			FriendDAO.getInstance().saveMatchInfo(vo);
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
