/*
 * Uploads either blood-sugar readings or a single weight or hbalc value under CMD_SUBMIT_SUGAR,
 * depending on which constructor filled vo or vo1. buildDataOnBkExec writes a data array for a
 * BloodSugar, or one mdate plus one value for a WeightAndHbalc. recvTextOnBkExec posts the outcome
 * to the handler from the background step. onUIExec only records errors in LogDAO under "21".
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
import com.talledex.zjjk.db.LogDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.BloodSugar;
import com.talledex.zjjk.vo.WeightAndHbalc;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cmd21 extends DefaultCmdImpl
{
	private Handler handler;
	private BloodSugar vo;
	/**
	 * Each constructor sets just one of vo and vo1; the other stays null and is skipped in
	 * buildDataOnBkExec.
	 */
	private WeightAndHbalc vo1;
	
	public Cmd21(BloodSugar vo, Handler handler)
	{
		this.handler = handler;
		this.vo = vo;
	}
	
	public Cmd21(WeightAndHbalc vo1, Handler handler)
	{
		this.vo1 = vo1;
		this.handler = handler;
	}
	
	public static void execute(BloodSugar vo, Handler handler)
	{
		ICmdCallback cmd = new Cmd21(vo, handler);
		 
		CmdTemplate.runCmd(CmdConst.CMD_SUBMIT_SUGAR, "上传血糖信息", cmd, true);
	}
	
	public static void execute(WeightAndHbalc vo, Handler handler)
	{
		ICmdCallback cmd = new Cmd21(vo, handler);
		 
		CmdTemplate.runCmd(CmdConst.CMD_SUBMIT_SUGAR, "上传血糖信息", cmd, true);
	}
	
	@Override
	public void buildDataOnBkExec(CmdParams cmdParams, JSONObject json) throws Exception
	{
		if(vo != null){
			JSONArray ja = null;
			// Without a prepared jsonArr, the single reading is wrapped in a one-element array and
			// the top-level mdate is set from mDate. A prepared array is sent as is, with no
			// top-level mdate.
			if(vo.jsonArr == null){
				JSONObject obj = new JSONObject();
				obj.put("value", vo.bValue);
				obj.put("mdate", vo.mTime);
				obj.put("mark", vo.mark);
				ja = new JSONArray();
				ja.put(obj);
				json.put("mdate", vo.mDate);
			}else{
				ja= vo.jsonArr;
			}
			json.put("data", ja);
		}
	
		if(vo1 != null){
			// An isWeight of 1 sends weight and 2 sends hbalc. Any other value adds nothing from
			// vo1.
			if(vo1.isWeight == 1){
				json.put("mdate", vo1.mdate);
				json.put("weight", vo1.weight);
			}else if(vo1.isWeight == 2){
				json.put("mdate", vo1.mdate);
				json.put("hbalc", vo1.hbalc);
			}
		}
	}
	
	@Override
	public void recvTextOnBkExec(CmdResult cmdResult) throws Exception
	{
		// The outcome is posted here, in the background callback, and Handler delivers it on its
		// own looper thread: what is 1 on success or 0 otherwise, with the message under
		// "message".
		if (this.handler != null)
		{
			Message m = handler.obtainMessage();
			
			if (cmdResult.isOk)
			{
				m.what = 1;
			}
			else
			{
				m.what = 0;
			}
			
			m.setData(AppUtil.getStringAsABundle(cmdResult.msg, "message"));
			
			handler.sendMessage(m);
		}
	}
	
	
	@Override
	public void onUIExec(CmdResult cmdResult)
	{
		if (cmdResult.isError) 
		{
			LogDAO.getInstance().save("21", cmdResult.msg);
		}
	}
}
