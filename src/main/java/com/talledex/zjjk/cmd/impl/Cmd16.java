/*
 * Downloads the survey definitions: execute runs the command under CMD_FETCH_SURVEY and adds no
 * request fields of its own. A successful response's JSON goes straight to SurveyDAO.save, and
 * onUIExec only writes a log line on failure, when ProductInfo.IS_WRITE_LOG is set.
 */
package com.talledex.zjjk.cmd.impl;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.SurveyDAO;
import com.talledex.zjjk.utils.AppUtil;

/**
 * 说明：获取调查表
 *
 */
public class Cmd16 extends DefaultCmdImpl
{
	public static void execute(){
		ICmdCallback cb=new Cmd16();
		CmdTemplate.runCmd(CmdConst.CMD_FETCH_SURVEY, "获取调查表", cb,true);
	}
	
	@Override
	public void recvTextOnBkExec(CmdResult cmdResult) throws Exception {
		if(cmdResult.isOk){
			SurveyDAO.save(cmdResult.jsonObj);
		}
	}
	
	@Override
	public void onUIExec(CmdResult cmdResult)
	{
		if (!cmdResult.isOk)
		{
			if(ProductInfo.IS_WRITE_LOG){
				AppUtil.writeLog("获取调查问卷失败！");
			}
		}
	}
}
