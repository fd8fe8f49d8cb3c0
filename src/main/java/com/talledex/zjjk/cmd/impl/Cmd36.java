/*
 * Runs friend actions over command 0x36, with the action chosen by vo.action from actionArr. Only
 * getfriends and del put data in the request; for every other action buildDataOnBkExec leaves
 * jsonObj untouched. On success, getfriends saves the parsed friend list through FriendDAO, and
 * del deletes the local friend entry by anchiveid. onUIExec then maps the action and outcome to a
 * code from resultWhat and sends it, with the server message, to the Handler if one was given.
 */
package com.talledex.zjjk.cmd.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.vo.FriendVo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编号：54 描述：好友操作
 */
public class Cmd36 extends DefaultCmdImpl {

	//好友操作种类
	public static final String[] actionArr = {"add","del","upd","agree","getreqs","getfriends","getComments","getAgrees","praise","comment","getCount","uploadContacts"};
	/**
	 * Row i pairs with actionArr[i] as {failure code, success code}. For example, del is row 1, so
	 * 1003 means failure and 1004 success. A new action needs a row at the same index.
	 */
	public static final int[][] resultWhat = {{1001,1002},{1003,1004},{1005,1006},{1007,1008},{1009,1010},{1011,1012},{1013,1014},{1015,1016},{1017,1018},{1019,1020},{1021,1022},{1023,1024}};
	
	private Handler handler;// 回调handler
	private FriendVo vo; // 好友信息对象
	

	public Cmd36(FriendVo vo) {
		this.vo = vo;
	}

	/** 执行好友操作 */
	public static Future<?> execute(Handler handler, FriendVo vo) {
		Cmd36 cmd = new Cmd36(vo);
		if (handler != null) {
			// A null handler leaves the field null, so onUIExec sends nothing.
			cmd.handler = handler;
		}
		return CmdTemplate.runCmd(CmdConst.CMD_0x36, "好友操作", cmd, true);
	}

	/** 构建要发送的数据 */
	public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj)
			throws Exception {
		JSONObject jsonParams = new JSONObject();
		//获取好友列表
		if (vo.action.equals(actionArr[5])) {
			jsonObj.put("action", actionArr[5]);
			jsonObj.put("params", jsonParams);
		}//删除好友
		else if (vo.action.equals(actionArr[1])) {
			 jsonObj.put("action", actionArr[1]);
			 jsonParams.put("anchiveid", vo.anchiveid);
			 jsonObj.put("params", jsonParams);
		}
		
	}

	/** 接收到服务端返回的数据后，处理数据 */
	public void recvTextOnBkExec(CmdResult result) throws Exception {
		if(result.isOk){
			//获取好友列表
			if (vo.action.equals(actionArr[5])) {
			   // Throws when data or friends is missing, so a malformed reply saves nothing.
			   JSONArray jsonArry = result.jsonObj.getJSONObject("data").getJSONArray("friends");
			   List<FriendVo> list = new ArrayList<FriendVo>();
			   for (int i = 0; i < jsonArry.length(); i++) {
				   JSONObject jsonObj = jsonArry.getJSONObject(i);  
				   FriendVo friendVo = new FriendVo();
				   friendVo.anchiveid = JSONUtil.getString(jsonObj, "anchiveid", "");
				   friendVo.phone = JSONUtil.getString(jsonObj, "phone", "");
				   // A missing sex field defaults to 1.
				   friendVo.sex = JSONUtil.getInt(jsonObj, "sex", 1);
				   friendVo.nickName = JSONUtil.getString(jsonObj, "name", "");
				   friendVo.headimgurl = JSONUtil.getString(jsonObj, "headimgurl", "");
				   String name = createHeadName(friendVo.headimgurl);
				   // With no head image URL, the friend's anchiveid names the file, giving
				   // anchiveid.png.
				   name = name.equals("") ? friendVo.anchiveid : name;
				   friendVo.headName = name+".png";
				   list.add(friendVo);
			  }
			  //更新到本地数据库
			  FriendDAO.getInstance().saveFriends(list);
			  Log.e("!!!","获取好友");
			}//删除好友
			else if (vo.action.equals(actionArr[1])) {
				//清除本地数据库中指定的好友信息
				FriendDAO.getInstance().deleteFriends(vo.anchiveid);
			}
		}
	}

	// 通过图片地址得到名字
	private String createHeadName(String url) {
		String name = "";
		if (url.equals("")) {
			return name;
		} else {
			int index = 4;
			String strs[] = url.split("\\/");
			// 不足5段时取最后一段
			name = strs[Math.min(index, strs.length - 1)];
			return name;
		}
	}

	@Override
	public void onUIExec(CmdResult result) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			if (result.isOk) {
				//添加好友
				if(vo.action.equals(actionArr[0])){
					msg.what = resultWhat[0][1];
				}//删除好友
				else if(vo.action.equals(actionArr[1])){
					// For del, upd and agree, isOk alone is not enough: flag must be 1 for the
					// success code, so an isOk reply with flag 0 on del sends 1003.
					if(result.flag==1){
						msg.what = resultWhat[1][1];	
					}else{
						msg.what = resultWhat[1][0];
					}
				}//修改好友信息
				else if(vo.action.equals(actionArr[2])){
					if(result.flag==1){
						msg.what = resultWhat[2][1];
					}else{
						msg.what = resultWhat[2][0];
					}
				}//同意添加好友
				else if(vo.action.equals(actionArr[3])){
					if(result.flag==1){
						msg.what = resultWhat[3][1];
					}else{
						msg.what = resultWhat[3][0];
					}
				}//获取好友请求
				else if(vo.action.equals(actionArr[4])){
					msg.what = resultWhat[4][1];
				}//获取好友列表
				else if(vo.action.equals(actionArr[5])){
					msg.what = resultWhat[5][1];
				}//获取指定图片的评论
				else if(vo.action.equals(actionArr[6])){
					msg.what = resultWhat[6][1];
				}//获取指定图片的点赞人数
				else if(vo.action.equals(actionArr[7])){
					msg.what = resultWhat[7][1];
				}//点赞
				else if(vo.action.equals(actionArr[8])){
					msg.what = resultWhat[8][1];
				}//评论
				else if(vo.action.equals(actionArr[9])){
					msg.what = resultWhat[9][1];
				}//获取记录数
				else if(vo.action.equals(actionArr[10])){
					msg.what = resultWhat[10][1];
				}//上传通讯录
				else if(vo.action.equals(actionArr[11])){
					msg.what = resultWhat[11][1];
				}
			} else if (result.netWorkError) {
				// Code 0 for network errors applies to every action, whatever its row.
				msg.what = 0;// 网络异常
			} else {
				//添加好友
				if(vo.action.equals(actionArr[0])){
					msg.what = resultWhat[0][0];
				}//删除好友
				else if(vo.action.equals(actionArr[1])){
					msg.what = resultWhat[1][0];
				}//修改好友信息
				else if(vo.action.equals(actionArr[2])){
					msg.what = resultWhat[2][0];
				}//同意添加好友
				else if(vo.action.equals(actionArr[3])){
					msg.what = resultWhat[3][0];
				}//获取好友请求
				else if(vo.action.equals(actionArr[4])){
					msg.what = resultWhat[4][0];
				}//获取好友列表
				else if(vo.action.equals(actionArr[5])){
					msg.what = resultWhat[5][0];
				}//获取指定图片的评论
				else if(vo.action.equals(actionArr[6])){
					msg.what = resultWhat[6][0];
				}//获取指定图片的点赞人数
				else if(vo.action.equals(actionArr[7])){
					msg.what = resultWhat[7][0];
				}//点赞
				else if(vo.action.equals(actionArr[8])){
					msg.what = resultWhat[8][0];
				}//评论
				else if(vo.action.equals(actionArr[9])){
					msg.what = resultWhat[9][0];
				}//获取记录数
				else if(vo.action.equals(actionArr[10])){
					msg.what = resultWhat[10][0];
				}//上传通讯录
				else if(vo.action.equals(actionArr[11])){
					msg.what = resultWhat[11][0];
				}
			}
			// Every branch, including network errors, carries result.msg under the message key.
			msg.setData(AppUtil.getStringAsABundle(result.msg, "message"));
			handler.sendMessage(msg);
		}
	}
}
