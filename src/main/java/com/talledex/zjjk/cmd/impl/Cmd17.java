/*
 * Pulls one day's sport summary from the server and stores it locally. buildDataOnBkExec sends the
 * date with needsportdata set to 0. On success, recvTextOnBkExec maps energy, stars, steps and
 * longest time into a SportResultVo and saves it through SensorDAO. onUIExec then reports the
 * outcome to the handler. execute returns the Future from runCmd so a caller can wait on or cancel
 * the sync.
 */
package com.talledex.zjjk.cmd.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talledex.zjjk.calculator.YHKY_Util;
import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.vo.SportResultVo;

import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * 说明：从服务器同步运动数据
 *
 */
public class Cmd17 extends DefaultCmdImpl
{
	private String sportDate;
	private Handler handler;
	/**
	 * Filled only when the response is ok; stays null otherwise.
	 */
	SportResultVo vo=null;
	public Cmd17(String sportDate,Handler h){
		this.sportDate=sportDate;
		this.handler=h;
	}
	
	public static Future<?> execute(String SportDate,Handler handler){
		ICmdCallback cb=new Cmd17(SportDate,handler);
		return CmdTemplate.runCmd(CmdConst.CMD_17, "从服务器同步运动数据", cb,true);
	}
	@Override
	public void buildDataOnBkExec(CmdParams cmdParams, JSONObject json) throws Exception {
		
		json.put("sdate", sportDate);
		json.put("needsportdata", 0);
		Log.i("cmd17", json.toString());
	}
	@Override
	public void recvTextOnBkExec(CmdResult cmdResult) throws Exception {
		if(cmdResult.isOk){
			JSONObject json=cmdResult.jsonObj;
			Log.i("cmd17", json.toString());
			vo=new SportResultVo();
			vo.cdate=sportDate;
			vo.energy=JSONUtil.getInt(json, "energy", 0);
			// The server's integer is halved as a double before YHKY_Util.getFloat_1 is applied,
			// so 7 becomes 3.5 rather than 3.
			vo.stars=YHKY_Util.getFloat_1((double)JSONUtil.getInt(json, "stars", 0)/2);
			vo.totalStepCount=JSONUtil.getInt(json, "steps", 0);
			// Integer division drops the remainder: a longesttime of 7 yields 3.
			vo.maxEffectTime=JSONUtil.getInt(json, "longesttime", 0)/2;
			SensorDAO.getInstance().saveSportResult(vo);
		}
		
	}
	
	@Override
	public void onUIExec(CmdResult cmdResult)
	{
		
		if(handler!=null){
			Message m=handler.obtainMessage();
			// isOk is checked before netWorkError. The codes are 1 for success, 2 for a network
			// error and 0 for any other failure, and each carries cmdResult.msg as obj.
			if(cmdResult.isOk){
				m.what=1;
				m.obj=cmdResult.msg;
				
			}else if(cmdResult.netWorkError){
				m.what=2;
				m.obj=cmdResult.msg;
			}else{
				m.what=0;
				m.obj=cmdResult.msg;
			}
			handler.sendMessage(m);
		}
	}
}
