/*
 * Uploads a batch of recorded action codes, each as an action and time entry in actionList, under
 * CMD_0x30. Once the result is back, the same batch is handed to ActionCodeDAO: it is deleted on
 * success or restored on failure. execute returns the Future from runCmd.
 */
package com.talledex.zjjk.cmd.impl;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.vo.ActionCodeVo;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cmd30 extends DefaultCmdImpl
{
	/**
	 * The same list instance is read when the request is built and handed back to the DAO in
	 * onUIExec. Entries changed in between would be deleted or restored without having been sent.
	 */
	private List<ActionCodeVo> actionCodeList;
	
	public Cmd30(List<ActionCodeVo> actionCodeList)
	{
		this.actionCodeList = actionCodeList;
	}
	
	public static Future<?> execute(List<ActionCodeVo> actionCodeList)
	{
		ICmdCallback cmd = new Cmd30(actionCodeList);
		
		return CmdTemplate.runCmd(CmdConst.CMD_0x30, "收藏信息", cmd, true);
	}
	
	@Override
	public void buildDataOnBkExec(CmdParams cmdParams, JSONObject json) throws Exception
	{
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObject;
		
		// An empty list sends an empty actionList array.
		for (int i = 0; i < actionCodeList.size();i++) {
			jsonObject = new JSONObject();
			jsonObject.put("action", actionCodeList.get(i).action);
			jsonObject.put("time", actionCodeList.get(i).time);
			jsonArr.put(jsonObject);
		}
		
		json.put("actionList", jsonArr);
	}
	
	@Override
	public void recvTextOnBkExec(CmdResult cmdResult) throws Exception
	{
	}
	
	@Override
	public void onUIExec(CmdResult cmdResult)
	{
		// Entries are deleted only after the server accepted them; otherwise they go to
		// restoreActionCode.
		if(cmdResult.isOk){
			ActionCodeDAO.getinstance().deleteActionCode(actionCodeList);
		}else{
			ActionCodeDAO.getinstance().restoreActionCode(actionCodeList);
		}
	}
}
