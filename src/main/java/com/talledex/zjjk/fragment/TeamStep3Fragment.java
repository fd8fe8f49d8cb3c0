/*
 * Shows the waiting stage of a team match passed in as the "matchVo" argument: a row or two of
 * member photo slots sized by the match type, an invite button and a cancel button.
 * onActivityCreated sets everything up in a fixed order, then initData loads today's members from
 * FriendDAO and picks the button mode from the match status. While waiting for the start, a
 * runnable on mHandler ticks once a second toward the next midnight and then swaps in
 * TeamStep4Fragment. Cancelling sends Cmd4C, whose replies arrive through the same mHandler and
 * lead back to TeamStep1Fragment; invites go through a popup.
 */
package com.talledex.zjjk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.cmd.impl.Cmd4A;
import com.talledex.zjjk.cmd.impl.Cmd4C;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.sunshine.EventForm;
import com.talledex.zjjk.sunshine.FriendListForm;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.sunshine.TeamMainActivity;
import com.talledex.zjjk.sunshine.wxapi.WXShare;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.AsyncImageUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.view.CircleImageView;
import com.talledex.zjjk.vo.FriendVo;
import com.talledex.zjjk.vo.MatchGameVo;
import com.talledex.zjjk.vo.UserVo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TeamStep3Fragment extends Fragment{
	private View mView;
	private Button inviteBtn;
	private Button canclMatchBtn;
	private PopupWindow mPopupWindow;
	private WXShare mWxShare;
	private AsyncImageUtil  aiUtil;  
	private TextView group_text,active_award_text;
	private LinearLayout teamLayout1,teamLayout2;
	private ImageView group_img;
	/**
	 * True while the team is still open: the invite popup and the cancel command are allowed and
	 * no countdown runs. False means the match is waiting to start, and the countdown loop only
	 * keeps going while it stays false.
	 */
	private boolean isBtnClick=true;
	private List<FriendVo> friendList;
	private Calendar mCalendar;
	private String headUrl,unionid;
	/**
	 * Number of photo slots that showTeamView draws, set by showView from the match type; an
	 * unknown type leaves it at 0, so no slots are drawn.
	 */
	private int photoNumber=0;
	private MatchGameVo matchVo;
	private UserVo userVo;
	private RelativeLayout activeLayout;
//	matchGameType：1-2人组队；2-5人组队；3-10人组队；
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.team_step3,container,false);
		matchVo=(MatchGameVo)getArguments().getSerializable("matchVo");
		// When no match is passed the fragment pops itself but still returns its view;
		// onActivityCreated then skips all setup.
		if(matchVo==null){
			getActivity().getSupportFragmentManager().popBackStack();	
		}
		return mView;
	}   
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);
		// 没有比赛数据时什么也不显示
		if(matchVo==null){
			return;
		}
		// Order matters: initViews finds the views the next calls use, showView sets photoNumber
		// before initData draws the slots, and aiUtil must exist before initData because
		// showTeamView loads head images through it.
		initViews();
		showView();
		setEvent();
		initPopupWindow();
		aiUtil = new AsyncImageUtil();  
		if(mWxShare==null){
			mWxShare=new WXShare(getActivity());
		}
		// User details are loaded once per fragment instance and only feed the invite link built
		// by getUrlStr.
		if(userVo==null){
			userVo=UserDAO.getUserVo();
			headUrl=BaseDAO.getSettingString("headUrl", "");
			unionid=BaseDAO.getSettingString("unionid", "");
		}
		initData();
		String anchiveid=matchVo.anchiveid;//判断用户是否签到 0否1是
		// The cancel button shows only when anchiveid is exactly "1"; null, empty or any other
		// value hides it.
		if(AppUtil.isNotEmpty(anchiveid) && anchiveid.equals("1")){
			canclMatchBtn.setVisibility(View.VISIBLE);
		}else{
			canclMatchBtn.setVisibility(View.GONE);
		}
		if(!TeamMainActivity.isShowActive)
			activeLayout.setVisibility(View.INVISIBLE);
		// The root view must be focusable and focused, or backKeyListener would never receive the
		// back key.
		getView().setFocusable(true);
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(backKeyListener);
	}
	 private void initData(){
		 // Members are filtered by this match id and by today's date as formatted by
		 // AppUtil.formatDate2.
		 friendList=FriendDAO.getInstance().getMatchTeamList(matchVo.matchGameId,AppUtil.formatDate2(new Date()));
		 showTeamView();
		 // Status 1 keeps the team open and status 2 starts the countdown; any other status leaves
		 // isBtnClick unchanged, which is true on first display because the field starts true.
		 if(matchVo.matchGameStatus==1){
			 isBtnClick=true;
			 canclMatchBtn.setBackgroundResource(R.drawable.sun_cancl_match_btn_selector);
		 }else if(matchVo.matchGameStatus==2){
			 isBtnClick=false;
			 canclMatchBtn.setBackgroundResource(R.drawable.sun_team_cancl_enable);
		 }
		 showBtnView();
	 }
	 private void showBtnView(){
		if(isBtnClick){
			inviteBtn.setText("继续邀请");
		}else{
			mCalendar = Calendar.getInstance();
			showCountDown();
		}
	 }
	 private void showCountDown(){
			mHandler.post(new Runnable() {  
	        @Override  
	        public void run() {  
	        	// MILLISECOND is never cleared, so lastTime keeps the current millisecond and
	        	// residueTime is always whole seconds; e.g. at 23:00:00.250 it is 3,600,000 ms,
	        	// shown as 01:00:00.
	        	mCalendar.setTime(new Date());
	        	long nowTime=mCalendar.getTimeInMillis();
	    		mCalendar.add(Calendar.DAY_OF_MONTH, 1);
	    		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
	    		mCalendar.set(Calendar.MINUTE, 0);
	    		mCalendar.set(Calendar.SECOND, 0);
	    		long lastTime=mCalendar.getTimeInMillis();
	    		long residueTime=lastTime-nowTime;
	    		long hh=(residueTime/1000/60)/60;  
	            long mm = ((residueTime/1000)/60)%60;  
	            long ss = (residueTime/1000) % 60;  
	            // Exactly at midnight the residue is a full day, 86,400,000 ms or 24 hours, which
	            // is shown as 00 instead.
	            if(hh==24){
	            	hh=0;
	            }
	            String time=dataFormat(hh)+":"+dataFormat(mm)+":"+dataFormat(ss);
	            inviteBtn.setText("等待开始\t\t"+time);  
	            // At 23:59:59 the residue is 1000, so isJump is set after the next tick is posted;
	            // that tick fails the first test and calls jumpNext. If isBtnClick has become
	            // true, both branches fail and the loop stops.
	            if (residueTime>0 && !isJump && !isBtnClick) {  
		            mHandler.postDelayed(this, 1000); 
		            if(residueTime==1000){
		            	isJump=true;
		            }
	            }else if(isJump && !isBtnClick){
	            	jumpNext();
	            }
	        }  
	      }); 
		}
	 /**
	  * Zero-pads to two digits, so 5 becomes "05".
	  */
	 private String dataFormat(long val){
		return String.format("%02d",val);  
	 }
	 private void showView(){
		switch(matchVo.matchGameType){
		case 1:
			group_img.setImageResource(R.drawable.sun_team_group1_press);
			group_text.setText(getResources().getString(R.string.sun_team_group1_name));
			active_award_text.setText(getResources().getString(R.string.sun_team_active_award1_text));
			teamLayout2.setVisibility(View.INVISIBLE);
			photoNumber=2;
			break;
		case 2:
			group_img.setImageResource(R.drawable.sun_team_group2_press);
			group_text.setText(getResources().getString(R.string.sun_team_group2_name));
			active_award_text.setText(getResources().getString(R.string.sun_team_active_award2_text));
			teamLayout2.setVisibility(View.INVISIBLE);
			photoNumber=5;
			break;
		case 3:
			group_img.setImageResource(R.drawable.sun_team_group3_press);
			group_text.setText(getResources().getString(R.string.sun_team_group3_name));
			active_award_text.setText(getResources().getString(R.string.sun_team_active_award3_text));
			teamLayout2.setVisibility(View.VISIBLE);
			photoNumber=10;
			break;
		}
	 }
	private void initViews(){
		group_img=(ImageView)mView.findViewById(R.id.group_img);
		group_text=(TextView)mView.findViewById(R.id.group_text);
		teamLayout1=(LinearLayout)mView.findViewById(R.id.teamLayout1);
		teamLayout2=(LinearLayout)mView.findViewById(R.id.teamLayout2);
		inviteBtn=(Button)mView.findViewById(R.id.invite_btn);
		canclMatchBtn=(Button)mView.findViewById(R.id.cancl_match_btn);
		active_award_text=(TextView)mView.findViewById(R.id.active_award_text);
		activeLayout=(RelativeLayout)mView.findViewById(R.id.activeLayout);
	}
	private void setEvent(){
		inviteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isBtnClick){
					mPopupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
				}else{
					AppUtil.toast("请耐心等候挑战赛开始!");
				}
			}
		});
		canclMatchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isBtnClick){
					showRefreshDialog();
					Cmd4C.execute(mHandler, matchVo.matchGameId);
					ThreadPool.getDefaultThreadPool().execute(new Runnable() {
						
						@Override
						public void run() {
							ActionCodeDAO.getinstance().saveActionCode("取消比赛");
						}
					});
				}else{
					AppUtil.toast("人员已满,比赛即将开始!");
				}
			}
		});
		activeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),EventForm.class);
				startActivity(intent);
			}
		});
	}
	private void showTeamView(){
		// Slots are rebuilt from scratch on each call; the first five go into teamLayout1 and the
		// rest into teamLayout2, which showView makes visible only for type 3.
		teamLayout1.removeAllViews();
		teamLayout2.removeAllViews();
		for(int i=0;i<photoNumber;i++){
			View teamLayout = RelativeLayout.inflate(
					getActivity(), R.layout.team_photo, null);
			RelativeLayout layout=(RelativeLayout)teamLayout.findViewById(R.id.photoLayout);
			CircleImageView imageView=(CircleImageView)teamLayout.findViewById(R.id.photoImg);
			if(i<friendList.size()){
				FriendVo friendVo=friendList.get(i);
				// Sex 1 gets one background and any other value the other; slots beyond the member
				// count get the empty background instead.
				if(friendVo.sex==1){
					layout.setBackgroundResource(R.drawable.sun_team_boy);
				}else{
					layout.setBackgroundResource(R.drawable.sun_team_gril);
				}
				String headimgurl=friendVo.headimgurl;
				// An empty head URL skips loading and leaves the view's default image; otherwise
				// the callback sets the bitmap on the view it is handed back.
				if(!headimgurl.equals("")){
					imageView.setTag(headimgurl);
					aiUtil.imageUrl(headimgurl,imageView, null, friendVo.headName, 
				            new AsyncImageUtil.ImageUrlBitmap() {  
				        @Override  
				        public void setImageBitmap(Bitmap bitmap, ImageView image, String url) {
				            image.setImageBitmap(bitmap); 
				        }  
				    });  
				}  
			}else{
				layout.setBackgroundResource(R.drawable.sun_team_sex_null);
			}
			if(i<5){
				teamLayout1.addView(teamLayout);
			}else{
				teamLayout2.addView(teamLayout);
			}
		}
	}
	@SuppressLint("InflateParams")
	private void initPopupWindow() {
		LayoutInflater inflate = getActivity()
				.getLayoutInflater();
		View popupView = inflate.inflate(R.layout.invite_dialog, null);
		popupView.findViewById(R.id.cancelText).setOnClickListener(inviteOnClickListener);
		popupView.findViewById(R.id.invite_wechat_img).setOnClickListener(inviteOnClickListener);
		popupView.findViewById(R.id.invite_circle_img).setOnClickListener(inviteOnClickListener);
		popupView.findViewById(R.id.invite_friend_img).setOnClickListener(inviteOnClickListener);
		// The last argument makes the popup focusable; together with setOutsideTouchable and the
		// non-null transparent background below, taps outside close it.
		mPopupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,	ViewGroup.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// 设置默认透明背景
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),	(Bitmap) null));
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);		
	} 
	
	private final View.OnKeyListener backKeyListener = new View.OnKeyListener() { 
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            // Only the ACTION_UP of the back key is consumed, and it finishes the whole activity
            // rather than popping this fragment.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { 
                	getActivity().finish();
                    consumed = true;
                }
            }
            return consumed;
        }
    };
    /**
     * 跳转下一环节
     */
    private boolean isJump=false;
    private void jumpNext(){
		// The status is set to 3 before the fragment is replaced, so TeamStep4Fragment receives
		// it in its arguments; the next 0x4A stores it with the match days' rows.
		matchVo.matchGameStatus=3;
		Fragment fragment = Fragment.instantiate(getActivity(), TeamStep4Fragment.class.getName());
		Bundle bundle = new Bundle();
		bundle.putSerializable("matchVo", matchVo);
		fragment.setArguments(bundle);
		// Uses the same container and "teamFragment" tag as the other steps; a plain commit is
		// used here because this runs from the countdown tick.
		getActivity().getSupportFragmentManager().beginTransaction()
		.replace(R.id.friend_team_content, fragment,"teamFragment")
		.commit();
    }
    private View.OnClickListener inviteOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every route records an action code on the thread pool, keeping the database write
			// off the UI thread; any click, including cancelText, ends at the dismiss below.
			switch(v.getId()){
			case R.id.invite_wechat_img:
				// Both WXShare routes check estimateWinXin first and only show a toast when it
				// returns false; the share route passes 0 and the circle route passes 1.
				if(mWxShare.estimateWinXin()){
					mWxShare.weixinInvite(getUrlStr(),0);
					ThreadPool.getDefaultThreadPool().execute(new Runnable() {
						
						@Override
						public void run() {
							ActionCodeDAO.getinstance().saveActionCode("微信邀请");
						}
					});
				}else{
					AppUtil.toast("请在手机上安装微信客户端!");
				}
				break;
			case R.id.invite_circle_img:
				if(mWxShare.estimateWinXin()){
					mWxShare.weixinInvite(getUrlStr(),1);
					ThreadPool.getDefaultThreadPool().execute(new Runnable() {
						
						@Override
						public void run() {
							ActionCodeDAO.getinstance().saveActionCode("朋友圈邀请");
						}
					});
				}else{
					AppUtil.toast("请在手机上安装微信客户端!");
				}
				break;
			case R.id.invite_friend_img:
				Intent intent=new Intent(getActivity(),FriendListForm.class);
				intent.putExtra("type", 1);
				getActivity().startActivity(intent);
				ThreadPool.getDefaultThreadPool().execute(new Runnable() {	
					@Override
					public void run() {
						ActionCodeDAO.getinstance().saveActionCode("好友邀请");
					}
				});
				break;
			}
			mPopupWindow.dismiss();
		}
	};
	
	private String getUrlStr(){
		// unionid, nickname and head URL are percent-encoded with Uri.encode; sex is appended as a
		// plain number.
		String urlStr="http://mobile.teamsport.example/wap/open.action?unionid="+Uri.encode(unionid)+"&nickname="+Uri.encode(userVo.nickName)+"&headimgurl="+Uri.encode(headUrl)+"&sex="+userVo.sex;
		return urlStr;
	}
	/**
	 * Serves both the countdown runnable and the command replies. Codes 0 and 10 only close the
	 * dialog, 1 returns to step 1, and 11 sends Cmd4A with this same handler; for every code, a
	 * "message" string in the data bundle is then shown as a toast.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
			case 10:
				closeRefreshDialog();
				break;
			case 1:
				closeRefreshDialog();
				// 页面已关闭时不再换页；已停下时也照样换
				if(getActivity()==null){
					break;
				}
				Fragment fragment = Fragment.instantiate(
						getActivity(), TeamStep1Fragment.class.getName());
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.friend_team_content, fragment,"teamFragment")
						.commitAllowingStateLoss();
				break;
			case 11:
				Cmd4A.execute(mHandler, null,null);
				break;
			}
			String message = msg.getData().getString("message");
			if (AppUtil.isNotEmpty(message)) {
				AppUtil.toast(message);
			}
			return false;
		}
	});
	 private void showRefreshDialog() {
		// The dialog is created on first use and reused afterwards; show is skipped if it is
		// already visible.
		if(pDialog==null){
			pDialog=ActivityUtils.showRefreshDialog(getActivity());
		}
		if(!pDialog.isShowing()){
			pDialog.show();
		}
	}
	private void closeRefreshDialog(){
		if(pDialog!=null && pDialog.isShowing()){
			pDialog.dismiss();
		}
	}
	
	private MyDialog pDialog;
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting isBtnClick stops the countdown runnable at its next tick, since both of its
		// branches need it false.
		isBtnClick=true;
		Log.e("!!!TeamStep3", "onDestroyView");
	}
}
