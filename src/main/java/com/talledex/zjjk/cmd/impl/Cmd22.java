/*
 * Uploads a weight value, or a kb value when the four-argument constructor sets isKB, under
 * CMD_SUBMIT_WEIGHT together with its date as mdate. recvTextOnBkExec posts success or failure to
 * the handler. onUIExec separately records errors in LogDAO under "22".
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

import org.json.JSONObject;

/**
 * 说明：上传体重信息
 *
 */
public class Cmd22 extends DefaultCmdImpl
{
	private double weight;
	private String sdate;
	private Handler handler;
	/**
	 * Chooses the JSON key for the single numeric field: false sends it as weight, true sends it
	 * as kb.
	 */
	private boolean isKB=false;
	
	public Cmd22(double weight,String sdate,Handler handler)
	{
		this.weight = weight;
		this.handler = handler;
		this.sdate=sdate;
	}
	
	/**
	 * The kb value is kept in the weight field. Passing isKB false makes this behave like the
	 * three-argument constructor.
	 */
	public Cmd22(double kb,boolean isKB,String sdate,Handler handler)
	{
		this.weight = kb;
		this.handler = handler;
		this.isKB=isKB;
		this.sdate=sdate;
	}
	
	public static void execute(double weight,String sDate,Handler handler){
		ICmdCallback cmd = new Cmd22(weight,sDate,handler);
		CmdTemplate.runCmd(CmdConst.CMD_SUBMIT_WEIGHT, "上传体重信息", cmd, true);
	}
	
	public static void execute(double kb,boolean isKB,String sDate,Handler handler){
		ICmdCallback cmd = new Cmd22(kb,isKB,sDate,handler);
		CmdTemplate.runCmd(CmdConst.CMD_SUBMIT_WEIGHT, "上传体重信息", cmd, true);
	}
	
	@Override
	public void buildDataOnBkExec(CmdParams cmdParams, JSONObject json) throws Exception
	{
		if(!isKB){
			json.put("weight", weight);
		}else{
			json.put("kb", weight);
		}
		json.put("mdate",sdate);
	}
	@Override
	public void recvTextOnBkExec(CmdResult cmdResult) throws Exception
	{
		// Posts what 1 on success or 0 otherwise, with the server message under "message". This
		// happens from the background callback, not from onUIExec.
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
		// Only results flagged isError are logged, a separate flag from isOk.
		if (cmdResult.isError) 
		{
			LogDAO.getInstance().save("22", cmdResult.msg);
		}
	}
}
