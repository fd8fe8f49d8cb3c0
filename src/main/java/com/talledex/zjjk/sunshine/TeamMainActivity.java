/*
 * Hosts the team-match screen, swapping one fragment into friend_team_content according to the
 * status of the match stored locally by FriendDAO. A fresh launch either runs the
 * registration-and-login path or, for an existing match, uploads an unsent match before it picks
 * the fragment. Later server results, broadcasts and invite replies mostly update matchVo and then
 * call changeFragment or change. The handlers, the broadcast receiver and the invite list adapter
 * share the matchVo, inviteFriendList, dialog and delAnchiveid fields. The receiver is registered
 * at the end of onCreate and unregistered in onDestroy.
 */
package com.talledex.zjjk.sunshine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.cmd.impl.Cmd01;
import com.talledex.zjjk.cmd.impl.Cmd48;
import com.talledex.zjjk.cmd.impl.Cmd4A;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.fragment.ScoreMobileFragment;
import com.talledex.zjjk.fragment.TeamStep1Fragment;
import com.talledex.zjjk.fragment.TeamStep3Fragment;
import com.talledex.zjjk.fragment.TeamStep4Fragment;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.FriendVo;
import com.talledex.zjjk.vo.MatchGameVo;
import com.talledex.zjjk.vo.UserVo;

import java.util.Date;
import java.util.List;

public class TeamMainActivity extends FragmentActivity{
	private Fragment teamFragment;
	/**
	 * Set by the invite-success broadcast and read in onResumeFragments, where 1 means a fragment
	 * switch is still pending.
	 */
	private int inviteVal=0;
	private MatchGameVo matchVo;
	private InviteAdapter adapter;
	private AlertDialog dialog;
	private List<FriendVo> inviteFriendList;
	private MyDialog myDialog;
	/**
	 * Id of the invite just answered in the dialog. The handler deletes that invite only when this
	 * is non-empty.
	 */
	private String delAnchiveid="";
	/**
	 * Static, so the value set by the latest onCreate is seen class-wide. It is true only while
	 * today's date falls inside a fixed window.
	 */
	public  static boolean isShowActive=true;

	/**
	 * Receives the Cmd48 result. what 1 reloads the match and shows step 3; any other value toasts
	 * the returned message and falls back to step 1. The spinner is closed first in both cases.
	 */
	private Handler mHandler=new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			closeRefreshDialog();
			if(msg.what==1){
				matchVo=FriendDAO.getInstance().getMatchInfo();
				change(TeamStep3Fragment.class, matchVo);
			}else {
				AppUtil.toast(msg.getData().getString("message"));
				change(TeamStep1Fragment.class, null);
			}
			return false;
		}
	});
	
	private BroadcastReceiver br=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("!!!!", "TeamMainActivity的广播");
			MatchGameVo vo=FriendDAO.getInstance().getMatchInfo();
			String action=intent.getAction();
			if(action.equals("com.talledex.zjjk.sun.login.upload.data")){   //登录返回
				// Switches only when a match was already held, a fresh one exists and its status
				// changed, so repeated broadcasts with the same status cause no reload.
				if(matchVo!=null&&vo!=null&&matchVo.matchGameStatus!=vo.matchGameStatus){
					matchVo=vo;
					changeFragment();
				}
			}else if(action.equals("com.talledex.zjjk.fragment.login.error.team")){   //返回错误信息关闭当前页面
				finish();
			}else if(action.equals("com.talledex.zjjk.wx.api.invite.succ")){   //邀请返回
				// Only records the new match here. The switch waits for onResumeFragments while
				// inviteVal is 1.
				matchVo=vo;
				inviteVal=intent.getIntExtra("inviteVal", 0);
			}
		}
	};	

	/**
	 * Receives the server replies to the accept and decline taps in the invite dialog.
	 */
	private Handler handler=new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(AppUtil.isNotEmpty(delAnchiveid)){
					FriendDAO.getInstance().deleteFriendsInviteMe(delAnchiveid);
					inviteFriendList=FriendDAO.getInstance().getInviteFriends();
					// The adapter reads the inviteFriendList field on each call, so reassigning
					// the field and notifying is enough to show the shorter list.
					adapter.notifyDataSetChanged();
					if(inviteFriendList.size()==0&&dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
				}
				// The match is reloaded after the reply. Status 1 or 2 shows step 3, while status
				// 6 only toasts and keeps the current fragment.
				matchVo=FriendDAO.getInstance().getMatchInfo();
				if (matchVo!=null&&(matchVo.matchGameStatus==1||matchVo.matchGameStatus==2)){ //组队中，准备中进入同一页面
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					change(TeamStep3Fragment.class, matchVo);
				}else if(matchVo!=null&&matchVo.matchGameStatus==6){

					AppUtil.toast("好友已经取消挑战赛!");
				}
				break;
								
			}
			// Runs for every message, so a server message is shown even when what is not 1.
			String message=msg.getData().getString("message");
			if(AppUtil.isNotEmpty(message)){
				AppUtil.toast(message);
			}
			closeRefreshDialog();
			return false;
		}
	});
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.team_main);
		try {
			// If loading fails, matchVo stays null, which later maps to the step-1 fragment.
			matchVo=FriendDAO.getInstance().getMatchInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		showGetMatchInfo();
		
		int type=getIntent().getIntExtra("type", 0);
		// On recreation the fragment manager restores the previous fragment, so the start logic
		// runs only on a fresh launch.
		if(savedInstanceState==null){
			if(type==1){  //type为1相当于登录
				// Step 1 is shown at once so the screen is not empty while registration or login
				// runs.
				change(TeamStep1Fragment.class, null);
				if(SettingDAO.isNotRegisted()){
					showRefreshDialog();
					UserVo vo=UserDAO.getUserVo();
					// what 1 continues to login. 0 or 2 tell the user to restart the app and close
					// this screen.
					Cmd01.execute(vo, new Handler(new Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
							case 1:
								weChatLogin();
								break;
							case 0:
							case 2:
								AppUtil.toast("请你重新进入软件!");
								finish();
								break;
							}
							return false;
						}
					}));
				}else{
					weChatLogin();
				}
			}else{
				if(matchVo!=null&&matchVo.isUpload==0){  //未上传时先上传
					Cmd48.execute(mHandler, matchVo);
				}else{
					changeFragment(); 
				}				
			}
		}
		
		// These run on every creation, including recreation, after the start logic.
		inviteFriends();
		checkIsShowActive();
		registerAllReceiver();
	}

	private void checkIsShowActive() {  //活动期内显示活动入口
		// parseLong throws NumberFormatException if formatDate2 returns anything non-numeric. Both
		// bounds are inclusive.
		long nowDate=Long.parseLong(AppUtil.formatDate2(new Date()));
		if(nowDate<=20150331&&nowDate>=20150305){
			isShowActive=true;
		}else{
			isShowActive=false;
		}
	}

	private void showGetMatchInfo() {
		// what 1 means the fetch succeeded. The invite dialog is re-checked, and the fragment
		// changes only if the stored status differs from the held one.
		Cmd4A.execute(new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what==1){ //获取成功
					inviteFriends();
					MatchGameVo vo=FriendDAO.getInstance().getMatchInfo();
					if(matchVo!=null&&vo!=null&&matchVo.matchGameStatus!=vo.matchGameStatus){
						matchVo=vo;
						changeFragment();
					}
				}
				return false;
			}
		}), null, null);		
	}

	private void inviteFriends() {
		inviteFriendList=FriendDAO.getInstance().getInviteFriends();
		// The dialog is held back while a match is under way. With matchVo null, or status 4, 5 or
		// 6, it shows; with status 3 it does not.
		boolean isShow=true;
		if(matchVo!=null&&(matchVo.matchGameStatus!=4&&matchVo.matchGameStatus!=5&&matchVo.matchGameStatus!=6)){
			isShow=false;
		}
		if(inviteFriendList.size()>0&&isShow){  //我被谁邀请
			// Dismissed first so a repeat call never leaves two invite dialogs stacked.
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			showInviteDialog();
		}
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// The fragment switch for an accepted invite is deferred to here, where the activity is in
		// front again. The flag is cleared so the switch runs once.
		if (inviteVal == 1) {
			changeFragment();
			inviteVal = 0;
		}
	}
		
	private void registerAllReceiver(){
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.talledex.zjjk.wx.api.invite.succ");
		filter.addAction("com.talledex.zjjk.sun.login.upload.data");
		filter.addAction("com.talledex.zjjk.fragment.login.error.team");
		registerReceiver(br, filter);
	}
	
	
	
	@Override
	protected void onDestroy() {
		Log.e("!!!TeamMainActivity", "onDestroy");
		super.onDestroy();
		unregisterReceiver(br);
	}
	
	@SuppressWarnings("deprecation")
	private void weChatLogin() {
		String refresh_token = BaseDAO.getSettingString("refresh_token", "");
		String access_token = BaseDAO.getSettingString("access_token", "");				
		// Closes the spinner left open by the registration path.
		closeRefreshDialog();
		// A new authorization request is sent only when neither token is stored. Any stored token
		// goes straight to the fragment choice.
		if (refresh_token.equals("") && access_token.equals("")) {
			IWXAPI api=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			api.registerApp("YOUR_WECHAT_APP_ID");
			if(api.isWXAppInstalled()){
				SendAuth.Req req=new SendAuth.Req();
				req.scope="snsapi_userinfo";
				req.state="sun_sport";
				req.transaction="login";
				api.sendReq(req);
			}else{
				// After this toast the user stays on step 1.
				AppUtil.toast("请先在手机上安装微信!");
			}
		} else {
			changeFragment();
		}
	}
	
	/**
	 * Example: status 3 gives step 4, and status 6 or any value outside 1 to 5 gives step 1 with
	 * no arguments.
	 */
	private void changeFragment(){
		if(matchVo==null){
			change(TeamStep1Fragment.class, null);
		}else if(matchVo.matchGameStatus==1||matchVo.matchGameStatus==2){  //组队，开赛前
			change(TeamStep3Fragment.class, matchVo);
		}else if(matchVo.matchGameStatus==3){   //正在比赛中
			change(TeamStep4Fragment.class, matchVo);
		}else if(matchVo.matchGameStatus==4||matchVo.matchGameStatus==5){ //比赛结束到录入比分这段
			change(ScoreMobileFragment.class, matchVo);
		}else{
			change(TeamStep1Fragment.class, null);
		} 	
	}
	
	private void change(Class<?> cls,MatchGameVo vo){
		teamFragment=Fragment.instantiate(this, cls.getName());
		if(vo!=null){
			Bundle bundle=new Bundle();
			bundle.putSerializable("matchVo", vo);
			teamFragment.setArguments(bundle);
		}	
		// commitAllowingStateLoss lets this run from handler and broadcast callbacks after the
		// activity state has been saved, where commit would throw.
		getSupportFragmentManager().beginTransaction().replace(R.id.friend_team_content, teamFragment, "teamFragment").commitAllowingStateLoss();
	}
	
	@SuppressWarnings("deprecation")
	private void showInviteDialog(){
		// A new dialog and a new adapter are built on each call, and the adapter field then points
		// to this dialog's list.
		dialog=new AlertDialog.Builder(this).create();
		View inviteView=RelativeLayout.inflate(this, R.layout.team_invite_dialog,null);
		dialog.setView(inviteView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		ListView listView=(ListView)inviteView.findViewById(R.id.team_invite_listView);
		adapter=new InviteAdapter();
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	
	private void showRefreshDialog(){
		// Created once and reused for every later show.
		if(myDialog==null){
			myDialog=ActivityUtils.showRefreshDialog(this);
		}
		if(!myDialog.isShowing()){
			myDialog.show();
		}
	}
	
	private void closeRefreshDialog(){
		if(myDialog!=null&&myDialog.isShowing()){
			myDialog.dismiss();
		}
	}
	
		
	
	class InviteAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return inviteFriendList.size();
		}

		@Override
		public FriendVo getItem(int position) {
			return inviteFriendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				convertView=RelativeLayout.inflate(TeamMainActivity.this, R.layout.team_invite_dialog_item, null);
				viewHolder=new ViewHolder();
				viewHolder.inviteName=(TextView)convertView.findViewById(R.id.inviteFriends);
				viewHolder.matchType=(TextView)convertView.findViewById(R.id.matchType);
				viewHolder.yesText=(TextView)convertView.findViewById(R.id.yesText);
				viewHolder.noText=(TextView)convertView.findViewById(R.id.noText);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			final FriendVo vo=getItem(position);
			viewHolder.inviteName.setText(vo.nickName);
			viewHolder.matchType.setText("("+vo.matchType+")");
			// Listeners are rebound on every call because a recycled row must act on the friend
			// now at this position.
			viewHolder.yesText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRefreshDialog();
					// yesno 1 accepts and 0 declines. delAnchiveid is set before the request so
					// the handler can remove this invite from the local list.
					vo.yesno=1;
					delAnchiveid=vo.anchiveid;
					Cmd4A.execute(handler, null, vo);
				}
			});
			viewHolder.noText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRefreshDialog();
					vo.yesno=0;
					delAnchiveid=vo.anchiveid;
					Cmd4A.execute(handler, null, vo);
				}
			});
			return convertView;
		} 
		
		class ViewHolder{
			TextView inviteName;
			TextView matchType;
			TextView yesText;
			TextView noText;
		}
	}
}
