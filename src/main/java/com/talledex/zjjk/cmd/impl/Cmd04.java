/*
 * Downloads one image. The request names it by path, class and file name, and the binary reply is
 * written to vo.localPath under vo.filename without a notification. On success the name's first
 * two characters are saved, keyed by the name.
 */
package com.talledex.zjjk.cmd.impl;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.vo.MediaVo;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 下载图片
 * 
 */
public class Cmd04 extends DefaultCmdImpl {
	private MediaVo vo;

	public Cmd04(MediaVo vo) {
		this.vo = vo;
	}

	public void buildDataOnBkExec(CmdParams cmdParams, final JSONObject jsonObj)
			throws Exception {
		jsonObj.put("firstpath", vo.firstpath);
		jsonObj.put("class", vo.cla);
		jsonObj.put("filename", vo.filename);
		
	}

	public void recvBinaryOnBkExec(CmdResult cmdResult, InputStream in)
			throws Exception {
		writeToFile(cmdResult, in, vo.localPath, vo.filename, cmdResult.cmdParams.cmdName);
	}

	public void onUIExec(CmdResult cmdResult) {
		// Names of two characters or fewer are skipped, so substring(0, 2) always has enough
		// input.
		if(cmdResult.isOk && vo.filename.length() > 2){
			String firtST = vo.filename.substring(0,2);
			BaseDAO.saveCommonString(vo.filename, firtST);
		}
	}

	/**
	 * Returns true without inspecting the command's outcome.
	 */
	public static boolean execute(MediaVo vo) {
		ICmdCallback cmd = new Cmd04(vo);
		CmdTemplate.runCmd(CmdConst.CMD_DOWNLOAD_IMAGE, "下载图片", cmd, false);

		return true;
	}

}
