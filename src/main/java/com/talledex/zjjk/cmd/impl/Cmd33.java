/*
 * Fetches daily common info, at most once per day, gated by the AppConfig tag "isGetCommonInfo".
 * recvTextOnBkExec handles a sportadvice section by saving the advice and the target stars, and on
 * a new target it broadcasts the change and posts the message. It handles a mediafile section by
 * choosing a local folder by file type, checking the resolved path and then either downloading
 * through Cmd04 or recording the file. The day's tag is set only after both sections succeed.
 * onUIExec logs failures and tells the handler.
 */
package com.talledex.zjjk.cmd.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.db.CommonInfoDao;
import com.talledex.zjjk.db.HealthGuideDAO;
import com.talledex.zjjk.db.LogDAO;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.vo.MediaVo;
import com.talledex.zjjk.vo.SportAdviceVo;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 说明：获取常用信息
 *
 */
public class Cmd33 extends DefaultCmdImpl
{
	private MediaVo mVo;
	private SportAdviceVo sVo;
	private Handler handler;
	
	public static void execute(Handler handler)
	{
		// fetched at most once per day
		if(!AppConfig.isFinishForSometimes("isGetCommonInfo", AppConfig.CompleteType.DAY)){
			Cmd33 cmd=new Cmd33();
			if (handler != null)
			{
				cmd.handler = handler;
			}
			CmdTemplate.runCmd(CmdConst.CMD_0x33, "获取常用信息", cmd,true);
		}
		
	}
	
	@Override
	public void recvTextOnBkExec(CmdResult cmdResult) throws Exception {
		if(cmdResult.isOk){
			JSONObject json=cmdResult.jsonObj;
			// Any exception skips setCompleteTag, so a later call on the same day fetches again;
			// the failure only leaves a LogDAO entry.
			try {   
				
				if(json.has("sportadvice")){
					sVo = SportAdviceVo.parseJsonObj(json.getJSONObject("sportadvice"));
					CommonInfoDao.saveSportAcvice(sVo);   
					// An empty begindate skips saving the target star. Otherwise it must parse as
					// a long, as the formatted date in Cmd33Test does.
					if(!sVo.begindate.equals("")){
						SensorDAO.getInstance().saveTargetStar(Long.parseLong(sVo.begindate), sVo.stars);
					}
					if(sVo.isHasNewTarget){
						
						Intent intent = new Intent(ActionUtil.getAction(ActionUtil.ACTION_TARGET_CHANGED));
						intent.putExtra("stars",sVo.stars);
						AppUtil.ctx.sendBroadcast(intent);
						// The literal text "null" counts as no message, the same as an empty
						// string.
						if(!sVo.msg.equals("") && !sVo.msg.equals("null")){
							AppUtil.sendStatusBarMsg(0, 0, sVo.msg, 0);
							HealthGuideDAO.getInstance().save(1, sVo.msg);
							AppUtil.sendMsgSwitchTab(0);
						}
						 
					}
				}
				
				if(json.has("mediafile")){
					mVo = MediaVo.parseJsonObj(json.getJSONObject("mediafile"));
					// Any type other than pic or mp3 is stored under VIDEO_PATH.
					if(mVo.fileType.equals("pic")){
						mVo.localPath = AppUtil.IMAGE_PATH;
					}else if(mVo.fileType.equals("mp3")){
						mVo.localPath = AppUtil.MP3_PATH;
					}else{
						mVo.localPath = AppUtil.VIDEO_PATH;
					}
					
					File file = new File(mVo.localPath,mVo.filename);
					// A filename that resolves outside the chosen folder, e.g. one containing
					// "../", is ignored with no download and no record.
					if(isInsideFolder(new File(mVo.localPath), file)){
						// override always downloads again. Otherwise a download happens only when
						// the file is missing, and an existing file with a name longer than two
						// characters has its first two characters saved under its name.
						if(mVo.action.equals("override")){
							Cmd04.execute(mVo);
						}else{
							if(!file.exists()){
								Cmd04.execute(mVo);
							}else{
								if(mVo.filename.length()>2){
									BaseDAO.saveCommonString(mVo.filename, mVo.filename.substring(0, 2));
								}
							}
						}
					}
				}
				
				AppConfig.setCompleteTag("isGetCommonInfo", AppConfig.CompleteType.DAY);
			} catch (Exception e) {   
				LogDAO.getInstance().save("33", "cmd33获取返回信息出错");
			}
		}
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Appending the separator stops a sibling such as /x/img2/a from matching the base /x/img.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	@Override
	public void onUIExec(CmdResult cmdResult)
	{
		if (!cmdResult.isOk)
		{
			if(ProductInfo.IS_WRITE_LOG){
				LogDAO.getInstance().save("33", cmdResult.msg);
			}
			
			if(handler!=null){
				Message m=handler.obtainMessage();
				// what is 1 here even though the fetch failed, and the message is fixed text
				// rather than cmdResult.msg.
				m.what=1;
				m.setData(AppUtil.getStringAsABundle("目标获取不成功，稍候自动获取，请您继续其他操作!", "message"));
				handler.sendMessage(m);
			}
		}
	}
}
