/*
 * Fetches match information from the server (CMD_0x4A) and mirrors it into local storage. The
 * request carries either a list of anchive ids under "hits" or an accept/decline answer to one
 * invitation under "iamin". When the reply has isOk and flag 1, recvTextOnBkExec fills a
 * MatchGameVo and saves invitations, team members and match info through FriendDAO. It also stores
 * the caller's hit count and clears saved login data when the account has no weixin binding. It
 * then raises status-bar notices, each guarded by a stored flag so it fires only once per match or
 * per day. Every reply then stamps "matchTime" and forwards result.flag and the message to the
 * handler.
 */
package com.talledex.zjjk.cmd.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.FriendVo;
import com.talledex.zjjk.vo.MatchGameVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 获取比赛信息 */
public class Cmd4A extends DefaultCmdImpl{

	
	/**
	 * Keys of stored 0/1 flags recording whether a notice was already shown. All four are reset to
	 * 0 whenever a match reports status 1, so a new match can notify again.
	 */
	public static final String NOTIF_STATUS_FAIR="notif_status_fair";
	public static final String NOTIF_STATUS_SUCC="notif_status_succ";
	public static final String NOTIF_STATUS_FULL="notif_status_full";
	public static final String NOTIF_STATUS_CHUIZI="notif_status_chuizi";
	
	public static  void  execute(Handler handler,List<String> anchiveidList,FriendVo inviteFriend){
		ICmdCallback cmd=new Cmd4A(handler, anchiveidList,inviteFriend);
		CmdTemplate.runCmd(CmdConst.CMD_0x4A, "获取比赛信息", cmd,true);
	}

/***********对象实现部分**********/
	private Handler mHandler;
	private  List<String> anchiveidList;
	private FriendVo inviteFriend;
	

	public Cmd4A(Handler handler,List<String> anchiveidList,FriendVo inviteFriend) {
		mHandler=handler;
		this.anchiveidList=anchiveidList;
		this.inviteFriend=inviteFriend;
	}

	@Override
	public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
		// anchiveidList wins when both inputs are set. When both are null the request gets no
		// extra field.
		if(anchiveidList!=null){
			JSONArray jsonArray=new JSONArray();
			for(int i=0;i<anchiveidList.size();i++){
				jsonArray.put(anchiveidList.get(i));
			}
			jsonObj.put("hits", jsonArray);
		}else if(inviteFriend!=null){
			JSONObject jsonObject=new JSONObject();
			// gameId is held as a string and must parse as an int, otherwise NumberFormatException
			// leaves this method.
			jsonObject.put("gameid",Integer.parseInt(inviteFriend.gameId));
			jsonObject.put("in", inviteFriend.yesno);
			jsonObj.put("iamin", jsonObject);
		}
	}
	
	@Override
	public void recvTextOnBkExec(CmdResult result) throws Exception {
		if(result.isOk){
			if(result.flag==1){
			JSONObject jsonObject=result.jsonObj;
			Log.e("!!!!", jsonObject.toString());
			int gameId=JSONUtil.getInt(jsonObject, "gameId", 0);
			String gameName=JSONUtil.getString(jsonObject, "gameName", "");
			int gameType=JSONUtil.getInt(jsonObject, "gameType", 0);
			int gameStatus=JSONUtil.getInt(jsonObject, "gameStatus",1);
			
			MatchGameVo vo=new MatchGameVo();
			vo.matchGameId=gameId;
			vo.matchGameName=gameName;
			// gameType 0 (also the default when the key is absent) means the type is taken from
			// the match name: "2人组挑战赛" gives 1, "5人组挑战赛" gives 2, "10人组挑战赛" gives 3, and any other
			// name falls back to 1.
			if(gameType==0){
				if(gameName.equals("2人组挑战赛")){
					vo.matchGameType=1;
				}else if(gameName.equals("5人组挑战赛")){
					vo.matchGameType=2;
				}else if(gameName.equals("10人组挑战赛")){
					vo.matchGameType=3;
				}else{
					vo.matchGameType=1;
				}
			}else{
				vo.matchGameType=gameType;
			}
			vo.matchGameStatus=gameStatus;
			// Status 1 clears every notice flag. Without this reset, the full/fail/success notices
			// would stay suppressed after the first match.
			if(vo.matchGameStatus==1){
				BaseDAO.saveParam(NOTIF_STATUS_FAIR,0);
				BaseDAO.saveParam(NOTIF_STATUS_SUCC,0);
				BaseDAO.saveParam(NOTIF_STATUS_FULL,0);
				BaseDAO.saveParam(NOTIF_STATUS_CHUIZI,0);
			}
			vo.isUpload=1;
			// The numeric creater id is stored as text, so a missing key becomes "0".
			vo.anchiveid=""+JSONUtil.getInt(jsonObject, "creater", 0);
			
			List<FriendVo> inviteList=new ArrayList<FriendVo>();
			if(jsonObject.has("invitation")){
				JSONArray jsonArray_invite=JSONUtil.getJsonArray(jsonObject,"invitation");
				for(int i=0;i<jsonArray_invite.length();i++){
					JSONObject jsonObj_invite=jsonArray_invite.getJSONObject(i);
					FriendVo friendVo=new FriendVo();
					friendVo.anchiveid=JSONUtil.getString(jsonObj_invite, "anchiveid", "");
					friendVo.gameId=""+JSONUtil.getInt(jsonObj_invite, "gameid", 0);
					friendVo.matchType=JSONUtil.getString(jsonObj_invite, "gameName", "");
					inviteList.add(friendVo);
				}
			}
			// Called even when "invitation" is absent, in which case the list passed is empty.
			FriendDAO.getInstance().saveFirendsInviteMe(inviteList);
				
				JSONArray jsonArray_team=JSONUtil.getJsonArray(jsonObject, "members");
				List<FriendVo> teamFriendList=new ArrayList<FriendVo>();
				if(jsonArray_team!=null){
				for (int i = 0; i < jsonArray_team.length(); i++) {
					JSONObject jsonObj_invite=jsonArray_team.getJSONObject(i);
					FriendVo friendVo=new FriendVo();
					friendVo.anchiveid=JSONUtil.getString(jsonObj_invite, "anchiveid", "");
					friendVo.stars=JSONUtil.getString(jsonObj_invite, "stars", "");
					friendVo.hit=JSONUtil.getInt(jsonObj_invite, "hit", 0);
					friendVo.gameId=""+gameId;
					friendVo.sex=JSONUtil.getInt(jsonObj_invite, "sex", 1);
					friendVo.headimgurl=JSONUtil.getString(jsonObj_invite, "headimgurl", "");
					// The avatar file name is built from the URL (see createHeadName). An empty
					// URL falls back to the member's anchiveid, so anchiveid "123" gives
					// "123.png".
					String name=createHeadName(friendVo.headimgurl);
					name=name.equals("")?friendVo.anchiveid:name;
					friendVo.headName=name+".png";
					friendVo.nickName=JSONUtil.getString(jsonObj_invite, "nickname", "");
					teamFriendList.add(friendVo);
					}
				}
				FriendDAO.getInstance().saveMatchTeamList(teamFriendList);
				FriendDAO.getInstance().saveMatchInfo(vo);
				
				//hit
				int hit=JSONUtil.getInt(jsonObject, "hit", 0);
				BaseDAO.saveCommonInt("hitSelf", hit);
				
				//微信绑定
				int isWeixin=JSONUtil.getInt(jsonObject, "bindweixin", 1);
				//0	没有绑定
				//1	已经绑定
				if(isWeixin==0){
					SettingDAO.saveParam("name", "");
					SettingDAO.saveParam("idNumber", "");
					BaseDAO.saveParam("refresh_token", "");
					BaseDAO.saveParam("access_token", "");
					BaseDAO.saveParam("userinfo_data", "");
					AppUtil.ctx.sendBroadcast(new Intent("com.talledex.zjjk.fragment.login.succ.menu"));
				}
				// The reminder notice appears at most once per day, because AppConfig's DAY
				// completion tag on NOTIF_STATUS_CHUIZI is checked and then set.
				if(hit>0){
					boolean isChuizi=AppConfig.isFinishForSometimes(NOTIF_STATUS_CHUIZI, AppConfig.CompleteType.DAY);
					if(!isChuizi){
						AppUtil.sendStatusBarMsg(13, 1030, 1031, "有组员对您进行了提醒，督促您尽快完成今日3颗星！", null, true);
						AppConfig.setCompleteTag(NOTIF_STATUS_CHUIZI, AppConfig.CompleteType.DAY);
					}
				}
				// Status 2 (team full), 5 (failed) and 4 (won) each notify once. The flag is set
				// to 1 right after the notice, so repeated polling stays silent until a status 1
				// reply resets it.
				if(vo.matchGameStatus==2){
					int isFull=BaseDAO.getInt(NOTIF_STATUS_FULL, 0);
					if(isFull==0){
						AppUtil.sendStatusBarMsg(10, 1000, 1001, "您的挑战赛人已到齐，明天就正式开始啦，努力吧，少年郎！", null,true);
						BaseDAO.saveParam(NOTIF_STATUS_FULL, 1);
					}
				}else if(vo.matchGameStatus==5){
					int isFair=BaseDAO.getInt(NOTIF_STATUS_FAIR, 0);
					if(isFair==0){
						AppUtil.sendStatusBarMsg(11, 1010, 1011, "很抱歉，您的挑战赛失败啦~下次继续努力！", null,true);
						BaseDAO.saveParam(NOTIF_STATUS_FAIR, 1);
					}
				}else if(vo.matchGameStatus==4){
					int isSucc=BaseDAO.getInt(NOTIF_STATUS_SUCC, 0);
					if(isSucc==0){
						AppUtil.sendStatusBarMsg(12, 1020, 1021, "恭喜您，轻松拿下挑战赛，快来看看奖品吧！", null,true);
						BaseDAO.saveParam(NOTIF_STATUS_SUCC, 1);
					}
				}
			}
		}
		// Runs for every reply, successful or not, so "matchTime" records the last answer time
		// rather than the last success.
		BaseDAO.saveParam("matchTime", System.currentTimeMillis());
		if (mHandler != null) {
			// 发送消息
			Message message = mHandler.obtainMessage();
			// The server flag is passed through as message.what, so the handler sees 1 only for a
			// usable reply.
			message.what = result.flag;
			message.setData(AppUtil.getStringAsABundle(result.msg, "message"));
			mHandler.sendMessage(message);
		}
	}

	private String createHeadName(String Url) {
		if(Url.equals(""))return Url;
		String[] parts=Url.split("\\/");
		// 第5段作名字，不足5段时取最后一段
		String headName=parts[Math.min(4, parts.length-1)];
		return headName;
	}


	@Override
	public void onUIExec(CmdResult result) {
		super.onUIExec(result);
		// Network and server errors reach the handler as what 0, the same value a flag-0 reply
		// produces in recvTextOnBkExec.
		if (mHandler != null && (result.netWorkError || result.isError)) {
			// 发送消息
			Message message = mHandler.obtainMessage();
			message.what = 0;
			message.setData(AppUtil.getStringAsABundle(result.msg, "message"));
			mHandler.sendMessage(message);
		}
	}

}
