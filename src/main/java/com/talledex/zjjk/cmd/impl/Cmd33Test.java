package com.talledex.zjjk.cmd.impl;

import android.test.AndroidTestCase;

import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.utils.AppUtil;

import org.json.JSONObject;

public class Cmd33Test extends AndroidTestCase
{
	public void testRecvTextOnBkExec()
	{
		Cmd33 cmd = new Cmd33();
		CmdResult cmdResult = new CmdResult();
		
		// AppUtil is initialized with the test context before the command uses it.
		AppUtil.init(getContext());
		
		try
		{
			cmdResult.isOk = true;
			// The empty begindate skips saveTargetStar, and with no mediafile nothing is
			// downloaded.
			cmdResult.jsonObj = new JSONObject("{\"flag\":1,\"msg\":\"\",\"sportadvice\":{\"flag\":1,\"msg\":\"\",\"activity\":281,\"energy\":225,\"stars\":6,\"sporttime\":45,\"times\":1,\"maxtimes\":2,\"begindate\":\"\",\"excess\":14,\"singleltd\":60,\"dayltd\":120},\"eatadvice\":{},\"loseWeightadvice\":{},\"habitHint\":{}} ");
			cmd.recvTextOnBkExec(cmdResult);
		}
		catch (Exception e)
		{
			// Exceptions are only printed, so this test never fails on them.
			e.printStackTrace();
		}
	}
}
