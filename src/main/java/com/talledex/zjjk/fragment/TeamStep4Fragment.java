/*
 * Shows one team match as day-by-day rows of member avatars, and lets the user send a once-a-day
 * hammer nudge to teammates who are behind on their goal. onActivityCreated reads the match dates
 * and the daily hammer flags, then calls showView, which sets the member cap from the match type
 * and calls showMatchDay. The day arrows call showMatchDay again with a new currentDay. Each call
 * rebuilds the four rows and refills anchiveidList, which the hammer button sends through Cmd4A.
 * The hammer animation is chained through mHandler (drop, delayed heart scale, delayed hide), and
 * replies 1 and 0 on the same handler re-enable the button.
 */
package com.talledex.zjjk.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talledex.zjjk.cmd.impl.Cmd4A;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.AsyncImageUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.view.CircleImageView;
import com.talledex.zjjk.vo.FriendVo;
import com.talledex.zjjk.vo.MatchGameVo;
import com.talledex.zjjk.vo.UserVo;
import com.wellerel.yhky.company.sport.StarUtil;

import java.util.ArrayList;
import java.util.List;

public class TeamStep4Fragment extends Fragment {
	private ImageView leftImg, rightImg, chuiziBtnImg, chuizi_xinxin, chuizi ,group_img ;
	private View view ;
	private List<String> timeList ;
	private MatchGameVo matchVo ;
	private LinearLayout teamLayout1,teamLayout2,teamLayout3,teamLayout4;
	private TextView day_text,group_text ;
	private View  popupView ;
	private Bitmap popupBitmap ;
	private PopupWindow mPopupWindow;
	private AsyncImageUtil aiUtil ;
	/**
	 * IDs of shown members other than the current user who have fewer than 3 stars; rebuilt on
	 * each showMatchDay call, so the hammer targets whichever day is on screen.
	 */
	private List<String> anchiveidList = new ArrayList<String>();
	private int totalDay = 0 ; //总天数  
	private int currentDay = 0 ; // 当前天数  
	/**
	 * Upper bound on the avatars drawn per day, set from the match type in showView as 2, 5 or 10;
	 * it stays 0 for any other type, so then no avatars are drawn.
	 */
	private int matchFriendsCount = 0 ;
	private List<FriendVo> friendList;
	private Animation chuiziDownAnim ,chuiziXinxinScaleAnim;
	/**
	 * Both start true and are overwritten from the daily tags in onActivityCreated; isUseChuizi is
	 * also set true after a successful send.
	 */
	private boolean isUseChuizi =true,isShowChuizi =true; //每天只执行一次的标识
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.team_step4,  container, false);
		
		// The fragment must be created with arguments. When the match is absent the back stack is
		// popped, but the view is still returned and onActivityCreated then skips all setup.
		matchVo =(MatchGameVo)getArguments().getSerializable("matchVo");
		if(matchVo==null){
			 getActivity().getSupportFragmentManager().popBackStack();
		}
		// Decoded once and used only for its width, the fallback when the popup has not been
		// measured yet.
		popupBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.sun_team_show_star);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 没有比赛数据时什么也不显示
		if(matchVo==null){
			return;
		}
		initViews();
		
		// One entry per match day; its size becomes the day count in showView, and showMatchDay
		// indexes it with currentDay-1.
		timeList = FriendDAO.getInstance().getMatchFriendsDate(matchVo.matchGameId);
		//初始化锤子按钮
		 isUseChuizi = AppConfig.isFinishForSometimes("isUseChuizi",AppConfig.CompleteType.DAY);
		 isShowChuizi = AppConfig.isFinishForSometimes("isShowChuizi", AppConfig.CompleteType.DAY);
	 	aiUtil = new AsyncImageUtil();
		showView();
		
		setEvent();
	}
	
     // 显示数据
	private void showView(){
		 group_text.setText(matchVo.matchGameName);
		 switch (matchVo.matchGameType) {
			case 1:
				group_img.setImageResource(R.drawable.sun_team_group1_press);
				matchFriendsCount = 2 ;
				break;
			case 2:
				group_img.setImageResource(R.drawable.sun_team_group2_press);
				matchFriendsCount = 5 ; 
				break;
			case 3:
				group_img.setImageResource(R.drawable.sun_team_group3_press);
				matchFriendsCount = 10 ; 
				break;
		}
		 
		// Opens on the latest day, so with 2 dates both values are 2. More than 3 dates resets
		// currentDay to 0, and no dates also gives 0; showMatchDay's default branch then reports a
		// data error and draws nothing.
		currentDay = timeList.size();
		totalDay=currentDay ; 
		
		if(currentDay>3){
			currentDay=0 ;
		}
		showMatchDay();
		 
		  // 是否第一次进入团队显示锤子
		if(!isShowChuizi){
			// A positive hitSelf count plays the hammer animation on entry, once per day. The tag
			// is set only in that case, so on a day with no hits the count is checked again on the
			// next entry.
			int hit =BaseDAO.getCommonInt("hitSelf", 0);
		    if(hit>0){
		    	AppUtil.toast("有组员督促您尽快完成今日目标",3000);
		       	startChuiziDownAnim();
		       
		       	AppConfig.setCompleteTag("isShowChuizi", AppConfig.CompleteType.DAY);
		    }
		}
		
	}
	
	
	
	private void showMatchDay(){

		// Arrow visibility keeps currentDay within 1..totalDay. On day 1 only the right arrow
		// shows, and only when more days exist; on day 2 the right arrow shows only when there is
		// a day 3; day 3 shows only the left arrow.
		switch (currentDay) {
		case 1:
			
			day_text.setText("挑战第一天");			
			if(totalDay==1){
				leftImg.setVisibility(View.INVISIBLE); 
				rightImg.setVisibility(View.INVISIBLE);
			}else{
				leftImg.setVisibility(View.INVISIBLE);
				 rightImg.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			day_text.setText("挑战第二天");
			if(totalDay==3){
				leftImg.setVisibility(View.VISIBLE);
				 rightImg.setVisibility(View.VISIBLE);
			}else{
				 leftImg.setVisibility(View.VISIBLE);
				 rightImg.setVisibility(View.INVISIBLE);
			}
		
			break;
		case 3:
			day_text.setText("挑战第三天");
			leftImg.setVisibility(View.VISIBLE);
			rightImg.setVisibility(View.INVISIBLE);
			break;
		default:
			AppUtil.toast("软件提示:成员列表数据错误!");
			return;
		}
		
		String time=timeList.get(currentDay-1);
		friendList = FriendDAO.getInstance().getMatchTeamList(matchVo.matchGameId, time);
		// Counters start at 1, so the first five members of a star band fill its first row and the
		// sixth onward go to its second row.
		int teamFlag1 = 1 , teamFlag2 = 1 ; // 统计每个组的人数
		
		//在添加view前 先清理一下现场
		anchiveidList.clear();
	    // Rows are emptied first because the arrows call this method again for another day; each
	    // row stays GONE unless a member is added to it.
	    teamLayout1.removeAllViews();
	    teamLayout2.removeAllViews();
	    teamLayout3.removeAllViews();
	    teamLayout4.removeAllViews();
	   //隐藏控件
	    teamLayout1.setVisibility(View.GONE);
	    teamLayout2.setVisibility(View.GONE);
	    teamLayout3.setVisibility(View.GONE);
	    teamLayout4.setVisibility(View.GONE);
		// 遍历该天好友的信息
		UserVo userVo = UserDAO.getUserVo();
	   
		// Loops up to the type's cap but draws only the entries that exist, so a shorter list
		// leaves the rest of the rows empty.
		for (int i = 0; i < matchFriendsCount ; i++) {
			if(i<friendList.size()){
			    final FriendVo friendVo = friendList.get(i);
			    // Double.parseDouble throws NumberFormatException if stars is not numeric.
			    double stars = Double.parseDouble(friendVo.stars) ;
			    
			    // Only other members with fewer than 3 stars become hammer targets; the current
			    // user is never added.
			    if(!TextUtils.equals(friendVo.anchiveid, userVo.anchiveid)){
			    	if(Float.parseFloat(friendVo.stars)<3){
					   anchiveidList.add(friendVo.anchiveid);
			    	}
			    }
			     final int centerPosition ;
			    View photoLayout = RelativeLayout.inflate(getActivity(), R.layout.team_photo,null);
			    final RelativeLayout layout =(RelativeLayout )photoLayout.findViewById(R.id.photoLayout);
			    if(friendVo.sex==1){
			    	layout.setBackgroundResource(R.drawable.sun_team_boy);
			    }else{
			    	layout.setBackgroundResource(R.drawable.sun_team_gril);
			    }
			    final  CircleImageView imageView =(CircleImageView) photoLayout.findViewById(R.id.photoImg);
				String headimgurl=friendVo.headimgurl;
				if(!headimgurl.equals("")){
					 imageView.setTag(headimgurl);
					 aiUtil.imageUrl(headimgurl,  imageView,null,friendVo.headName,new AsyncImageUtil.ImageUrlBitmap() {
						@Override
						public void setImageBitmap(Bitmap bitmap,
								ImageView imgView, String url) {
							imgView.setImageBitmap(bitmap);
						}
					});
				}
				
				
			   // Picks the popup bubble shape from the list index: indexes 0 and 5 use the left
			   // bubble (1), 4 and 9 the right bubble (3), and all others the centered bubble (2).
			   if(i==4||i==9){
				  centerPosition = 3 ;
			  }else if(i==0||i==5){
				  centerPosition = 1 ;
			  }else{
				  centerPosition = 2 ;
			  }
			   
			// Members with 3 stars or more go to rows 1 and 2, the rest to rows 3 and 4; for
			// example, the seventh member below 3 stars lands in teamLayout4.
			if(stars>=3.0){ // 三星以上每行最多五个
				if(teamFlag1<=5){
				   teamLayout1.addView(photoLayout);
				   teamLayout1.setVisibility(View.VISIBLE);
				}else{
					teamLayout2.addView(photoLayout);
					teamLayout2.setVisibility(View.VISIBLE);
				 }
				teamFlag1++;
				
			}else{
				 if(teamFlag2<=5){
				   teamLayout3.addView(photoLayout);
				   teamLayout3.setVisibility(View.VISIBLE);
				 }else{
					teamLayout4.addView(photoLayout);
					teamLayout4.setVisibility(View.VISIBLE);
				}
				teamFlag2++;
			}
			
			photoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopuwindow(Float.parseFloat(friendVo.stars),centerPosition, friendVo.nickName); 
					// showPopuwindow runs first so that popupView and mPopupWindow refer to this
					// member's bubble before they are measured and shown.
					int width = imageView.getMeasuredWidth();
					int pWidth=  0;
					pWidth = popupView.getMeasuredWidth();
					//popupView 未测量时用背景图的宽度
					if(pWidth==0){
						pWidth = popupBitmap.getWidth();
					}
					//根据位置设定弹窗显示的位置
					int offX =0 ;
					// The offsets align the bubble with the avatar. With avatar width 100 and
					// popup width 200, the left bubble gets 50-50=0, the right bubble 50-150=-100,
					// and the centered bubble (100-200)/2=-50.
					if(centerPosition==1){
						offX = width/2-pWidth/2/2;  
					}else if(centerPosition==3){
						offX = width/2-pWidth/2/2*3;  
					}else{
						offX = (width-pWidth)/2;  
					}
				    mPopupWindow.showAsDropDown(imageView,offX, 0);
				}
			});
		}
	}
		
	}
	
	
	private void initViews() {
	    leftImg=(ImageView) view.findViewById(R.id.left_day_img);
	    rightImg=(ImageView) view.findViewById(R.id.right_day_img);
		chuiziBtnImg=(ImageView) view.findViewById(R.id.chuizi_btn);
		chuizi_xinxin=(ImageView) view.findViewById(R.id.chuizi_xinxin);
		chuizi=(ImageView) view.findViewById(R.id.chuizi);
		group_img =(ImageView) view.findViewById(R.id.group_img);
		day_text=(TextView) view.findViewById(R.id.day_text);
		group_text =(TextView)view.findViewById(R.id.group_text);
		teamLayout1 = (LinearLayout)view.findViewById(R.id.teamLayout1);
		teamLayout2 = (LinearLayout)view.findViewById(R.id.teamLayout2);
		teamLayout3 = (LinearLayout)view.findViewById(R.id.teamLayout3);
		teamLayout4 = (LinearLayout)view.findViewById(R.id.teamLayout4);
		
	}

	private void setEvent() {
		leftImg.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				// Steps back one day and redraws; showMatchDay hides the left arrow on day 1, so
				// this is not reached from there.
				currentDay =currentDay-1 ;
				showMatchDay();
			}
		});
		rightImg.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				currentDay =currentDay+1 ;
				showMatchDay();
			}
		});
		
	        chuiziBtnImg.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
                  // The hammer works only when the user's own result has 3 stars, no hammer was
                  // used today and there are targets. After a send the button stays disabled until
                  // mHandler gets reply 1 or 0.
                  if(SportResultDAO.getVo().stars>=3){
                	  if(!isUseChuizi){
                	    	 if(anchiveidList.size()==0){
                	    		 AppUtil.toast("好友都完成目标了~");
                	    	 }else{
                	    		  Cmd4A.execute(mHandler,anchiveidList  ,null ); // 执行锤子发送指令
                	    		  startChuiziDownAnim();
                	    	 	  chuiziBtnImg.setEnabled(false);
                	    	 }
                	  }else{
                		  AppUtil.toast("每天只能使用一次!");
                	  }
                  }else{
                	  AppUtil.toast("请完成今日3颗星后,才能使用哟!");
                  }
                
                //另开线程异步记录锤子操作
         		ThreadPool.getDefaultThreadPool().execute(new Runnable() {
	 				@Override
	 				public void run() {
	 					// The action code is saved on every click, whichever branch above ran, and
	 					// off the UI thread.
	 					ActionCodeDAO.getinstance().saveActionCode("锤子");
	 				}
	 			});
				}
			});
		
	
	}
	
	private void startChuiziDownAnim(){
	    chuiziDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.sun_chuizi_down_anim);
		// Fill-after keeps the hammer in its end pose, and message 111 starts the heart scale 600
		// ms after the drop begins.
		AccelerateInterpolator interpolator = new AccelerateInterpolator(3f);
		chuiziDownAnim.setInterpolator(interpolator);
		chuiziDownAnim.setFillAfter(true);
	    chuizi.setVisibility(View.VISIBLE); 
	    chuizi.startAnimation(chuiziDownAnim);	  
	   
	    mHandler.sendEmptyMessageDelayed(111, 600);
	}
	
	private void startChuiziXinXinScaleAnim(){
		chuiziXinxinScaleAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.sun_chuizi_xinxin_scale_anim);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		chuiziXinxinScaleAnim.setInterpolator(interpolator);
        // The listener's end callback queues message 112, which hides both images 100 ms later.
        chuiziXinxinScaleAnim.setAnimationListener(chuiziXinxinScaleAnimListener);
        chuiziXinxinScaleAnim.setFillAfter(true);
        chuizi_xinxin.setVisibility(View.VISIBLE);
        chuizi_xinxin.startAnimation(chuiziXinxinScaleAnim);	
	}
	
	
	
	
	//消息Handler
	private Handler mHandler = new Handler(new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
		    // Codes 111 and 112 drive the animation chain. Codes 1 and 0 are handled as the
		    // success and failure replies to the hammer send, since Cmd4A.execute receives this
		    // handler.
		    if(msg.what==111){
		    		startChuiziXinXinScaleAnim();
		    }else if(msg.what==112){
		    	chuizi_xinxin.setVisibility(View.GONE);
		    	chuizi_xinxin.clearAnimation();
		    	
		    	chuizi.setVisibility(View.GONE);
		    	chuizi.clearAnimation();
		    }else if (msg.what == 1) { // 成功
				// 记录一下用锤子的标识,这个为当天一次
				AppConfig.setCompleteTag("isUseChuizi", AppConfig.CompleteType.DAY);
				// On success the daily tag is set and isUseChuizi becomes true, so later clicks
				// show the once-a-day toast instead of sending.
				chuiziBtnImg.setEnabled(true);
				isUseChuizi =true ; 
			} else if(msg.what==0){ // 失败
				// A failure leaves isUseChuizi unchanged, so the user can try again the same day.
				AppUtil.toast(msg.getData().getString("message"));
				chuiziBtnImg.setEnabled(true);
			}
			return false;
		}
	});
	
	private Animation.AnimationListener chuiziXinxinScaleAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			mHandler.sendEmptyMessageDelayed(112, 100);
		}
	};
	
   //显示气泡
	private void showPopuwindow(float  star,int leftOrRight ,String nickName) {
		 
		Log.e("!!!",star+"");
		
		RelativeLayout teamStarLayout ;
		// A new view and a new PopupWindow are built on every tap, replacing the fields that the
		// click handler then measures and shows.
		popupView = getActivity().getLayoutInflater().inflate(R.layout.team_show_star,null);
		teamStarLayout = (RelativeLayout) popupView.findViewById(R.id.teamStarLayout);
		LinearLayout starLayout1,starLayout2;
		starLayout1 = (LinearLayout)popupView.findViewById(R.id.starLayout1);
		starLayout2 = (LinearLayout)popupView.findViewById(R.id.starLayout2);
		TextView nickNameText = (TextView)popupView.findViewById(R.id.nickNameText);
		TextView noStarText =(TextView)popupView.findViewById(R.id.noStarText);
		
		switch (leftOrRight) {
		case 1: // 左
			teamStarLayout.setBackgroundResource(R.drawable.sun_team_show_star_left);
			break;
		case 2: // 中
			teamStarLayout.setBackgroundResource(R.drawable.sun_team_show_star);
			break;
		case 3: // 右
			teamStarLayout.setBackgroundResource(R.drawable.sun_team_show_star_right);
			break;
		}

		// 显示星星
		int intStar = (int)(star * 2);
		StarUtil.showTeamFriendStars(starLayout1, starLayout2, intStar);
		// Below half a star no star is drawn, and the no-star text shows instead.
		if(intStar==0){
			noStarText.setVisibility(View.VISIBLE);
		}else{
			noStarText.setVisibility(View.GONE);
		}
		nickNameText.setText(nickName+":");
		// The window is focusable and allows touches outside it.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null)); // 要为popWindow设置一个背景才有效
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}
}
