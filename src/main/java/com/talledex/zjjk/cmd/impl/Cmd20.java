/*
 * Uploads one blood-pressure reading: sbp, dbp and mdate from the BloodPressureVo are sent under
 * CMD_SUBMIT_PRESSURE. The response body is not stored. onUIExec posts what 1 on success or 0
 * otherwise, with the server message in the bundle under "message".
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
import com.talledex.zjjk.vo.BloodPressureVo;

import org.json.JSONObject;

public class Cmd20 extends DefaultCmdImpl
{
	private Handler handler;
	private BloodPressureVo vo;
	
	public Cmd20(BloodPressureVo vo, Handler handler)
	{
		this.handler = handler;
		this.vo = vo;
	}
	
	public static void execute(BloodPressureVo vo, Handler handler)
	{
		ICmdCallback cmd = new Cmd20(vo, handler);
		
		CmdTemplate.runCmd(CmdConst.CMD_SUBMIT_PRESSURE, "上传血压信息", cmd, true);
	}
	
	
	@Override
	public void buildDataOnBkExec(CmdParams cmdParams, JSONObject json) throws Exception
	{
		json.put("sbp", vo.sbp);
		json.put("dbp", vo.dbp);
		json.put("mdate", vo.mdate);
	}
	
	/**
	 * Nothing from the response is kept; the caller learns the outcome only through onUIExec.
	 */
	@Override
	public void recvTextOnBkExec(CmdResult cmdResult) throws Exception
	{
		
	}
	
	
	@Override
	public void onUIExec(CmdResult cmdResult)
	{
		// Without a handler the result is dropped silently.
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
}
