/*
 * Sends command 0x34 in three forms: typed user advice with a Handler callback, an answer to a
 * system question from a FeedBackVo, or one stored error log read from the local database.
 * buildDataOnBkExec picks the JSON shape from type, vo and logVo. recvTextOnBkExec acts on the
 * reply, and onUIExec stores failures and reports network errors. uploadErrorLog reads one stored
 * log while holding the class lock DB_LOCK and splits logs longer than 1500 characters. Each
 * successful log upload deletes its row and, when vo.hasMore was set, calls uploadErrorLog again,
 * so stored logs drain one row at a time.
 */
package com.talledex.zjjk.cmd.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.LogDAO;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.FeedBackVo;
import com.talledex.zjjk.vo.LogVo;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编号：52
 * 描述：用户反馈
 */
public class Cmd34 extends DefaultCmdImpl{
	
	/** 使用一个类锁，结合相应的代码块，保证一次只能有一个线程去同步去要上传错误日志  */
	private static String DB_LOCK = "cmd34_db_lock";
	
	/**
	 * Only the advice constructor sets this; the FeedBackVo and LogVo constructors leave it null,
	 * so their results reach no Handler.
	 */
	private Handler mHandler; /* 回调handler（生成的Msg.what == 11时表用户反馈成功）*/
	private String advice; /* 用户反馈内容*/
	private FeedBackVo vo;
	private LogVo logVo;
	
	/** 是否有更多的错误日志需要提交 */
	private boolean hasMore = false;  
	
	//type = 2，用户反馈，type=1 错误日志提交
	private int type = 1;
	
	/** 提交用户反馈 */
	public Cmd34(Handler handler,int type,String advice){
		this.mHandler = handler;
		this.type = type;
		this.advice =advice;
	}
	
	/** 提交对系统消息的反馈 */
	public Cmd34(FeedBackVo vo){
		this.vo = vo;
	}
	/** 用于提交错误日志 */
	private Cmd34(LogVo vo,boolean hasMore){
		this.logVo = vo;
		this.hasMore = hasMore;
	}

	/** 构建要发送的数据 */
	public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
		// Only type 2 sends userAdvice. Every other case, including the FeedBackVo and LogVo
		// constructors that keep the default type 1, takes the else branch and always writes an
		// error key, which is empty when no log is held.
		if(type==2){
			JSONObject jsonAdvice = new JSONObject();
			jsonAdvice.put("advice",advice);
			jsonObj.put("userAdvice", jsonAdvice);
		}else{
			if(vo!=null){
				JSONObject obj1= new JSONObject();
				obj1.put("qid", vo.qid);
				List<String[]> list = vo.list;
				JSONArray jsonArray= new JSONArray();
				if(list!=null&&list.size()>0){
					int len=list.size();
					for(int i=0;i<len;i++){
						JSONObject obj= new JSONObject();
						// Each list entry holds the option id at [0] and its value at [1] as
						// decimal strings; a non-numeric string makes parseInt throw and the build
						// fail.
						obj.put("oid",Integer.parseInt(list.get(i)[0]));
						obj.put("ovalue", Integer.parseInt(list.get(i)[1]));
						jsonArray.put(obj);
					}
				}
				obj1.put("options", jsonArray);
				jsonObj.put("feedback", obj1);
			}
			if(logVo!=null){
				jsonObj.put("error", logVo.log);
			}else{
				jsonObj.put("error", "");
			}
		}
	}



	/** 接收到服务端返回的数据后，处理数据 */
	public void recvTextOnBkExec(CmdResult result) throws Exception{
		if(result.isOk){
			if(vo!=null){
				//反馈提交成功后，广播服务端返回的消息
				Intent intent = ActionUtil.getActionIntent(ActionUtil.ACTION_GUIDE_FEEDBACK);
				intent.putExtra("feedBackMessage", result.msg);
				AppUtil.ctx.sendBroadcast(intent);
			}else if(logVo!=null){
				/* 上传成功后，从本地数据库删除 */
				LogDAO.getInstance().delErrorLog(logVo.id);
				/* 上传成功后，如果还有日志要上传，就从本地数据库中继续查找 */
				if(hasMore){
					uploadErrorLog();
				}
			}
		}
		
		// 用户反馈回调.
		if(mHandler!=null){
			// Sent for every reply that reaches this method: what 11 on success, 10 otherwise,
			// with the server msg stored under the message key.
			Message msg = mHandler.obtainMessage();
			if(result.isOk){
				msg.what = 11;
				msg.setData(AppUtil.getStringAsABundle(result.msg, "message"));
			}else{
				msg.what =10;
				msg.setData(AppUtil.getStringAsABundle(result.msg, "message"));
			}
			mHandler.sendMessage(msg);
		}
	}
		
	public void onUIExec(CmdResult result) {
		// 保存错误日志.
		if (result.isError) {
			// Failed results are stored locally under tag 34.
			LogDAO.getInstance().save("34", result.msg);
		}
		
		// 用户反馈回调.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			// Other outcomes were already answered from recvTextOnBkExec.
			if (result.netWorkError) {
				msg.what = 10;
				msg.setData(AppUtil.getStringAsABundle(result.msg, "message"));// 用户反馈失败
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 将不属于用户反馈的错误日志 上传到服务器
	 */
	public static void uploadErrorLog() {
		// 调试模式下不发送日志到服务器。
		/* 同一时刻只能有一个线程在进行错误日志的上传 */
		synchronized (DB_LOCK) {
			if (ProductInfo.IS_DEBUG) {
				return;
			}
			LogVo vo = LogDAO.getInstance().getErrorLog();
			if (vo != null) {
				// Example: a 4000-character log sends characters 0–1499 first, waits for that
				// upload, then sends characters 1500–2999; characters from 3000 on are not sent.
				if (vo.log.length() > 1500) {
					String temp = vo.log.substring(0, 1500);
					LogVo vo1 = new LogVo();
					vo1.id = vo.id;
					vo1.log = temp;
					try {
						// 如果文件过大，就等到上传完成后才离开synchronized代码块
						Future<?> future = Cmd34.execute(vo1, false);
						if (future != null) {
							future.get();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}

					// Both parts carry the same vo.id, so the first part's success already deletes
					// the row that the second part refers to.
					vo.log = vo.log.substring(1500, vo.log.length());

					if (vo.log.length() > 1500) {
						vo.log = vo.log.substring(0, 1500);
					}
					Cmd34.execute(vo, vo.hasMore);
				} else {
					Cmd34.execute(vo, vo.hasMore);
				}
			}
		}
	}
	
	/** 发送错误日志 */
	public static Future execute(LogVo vo, boolean hasMore) {
		// Log uploads go through the private constructor, which leaves mHandler null and type 1.
		ICmdCallback callback = new Cmd34(vo,hasMore);
		return CmdTemplate.runCmd(CmdConst.CMD_0x34, "用户反馈", callback, true);
	}
	/** 执行用户反馈 */
	public static void execute(Handler handler,int type,String advice) {
		ICmdCallback callback = new Cmd34(handler,type,advice);
		CmdTemplate.runCmd(CmdConst.CMD_0x34, "用户反馈", callback, true);
	}
}
