/*
 * Shows one day's sport record and lets the user step between the registration date and today.
 * updateList loads that day's SportShow entries from SensorDAO and rebuilds the timeline rows
 * through createList and getView. updateSportInfo fills the current totals from the day's last
 * SportSection, or else asks Cmd17 for the day and waits for mHandler to call it again. For today,
 * a broadcast receiver feeds live step and graph updates into the same fields, which
 * showCanvasView and showStepView then draw. The fields shared by all of these are selectDateStr,
 * todayStr, stepType, onClickType and the current* values; mHandler must exist (onActivityCreated)
 * before onResume posts to it.
 */
package com.talledex.zjjk.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.calculator.YHKY_Util;
import com.talledex.zjjk.calculator.model.SportSection;
import com.talledex.zjjk.calculator.model.SportShow;
import com.talledex.zjjk.cmd.impl.Cmd17;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.SensorDB;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.sunshine.LockScreenForm;
import com.talledex.zjjk.sunshine.MainForm;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.sunshine.ShareForm;
import com.talledex.zjjk.sunshine.SportInfoForm;
import com.talledex.zjjk.sunshine.SportResultForm;
import com.talledex.zjjk.sunshine.WalkStarSportForm;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppConfig.CompleteType;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.view.CircleImageView;
import com.talledex.zjjk.view.ReboundScrollView;
import com.talledex.zjjk.view.ReboundScrollView.Callback;
import com.talledex.zjjk.view.ReboundScrollView.OnRefreshListener;
import com.talledex.zjjk.view.SportStarView;
import com.talledex.zjjk.view.TimeCircleView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

@SuppressLint("ValidFragment")
public class SportFragment extends Fragment implements OnClickListener,
		Callback {
	private static final String tag = "SportFragment";
	private View view;
	private ImageView userImg, questionImg, shareImg,fingerImg;
	private ImageView leftImg, rightImg;
	private TextView text_date;
	private RelativeLayout rl_topLayout, rl_bottomLayout, canvasLayout,
			contentLayout, userLayout, questionLayout, shareLayout,
			helpStepLayout, stepTimeLayout,helpLocationLayout;// 提示信息布局
	private ImageView stepImg;
	private TextView tipsText;
	private TextView stepTextVal, stepTextDis;// 步数和時間
	private LinearLayout listViewLayout;
	private MyDialog myDialog;
	private List<SportShow> list;
	private ReboundScrollView scrollView;
	private SportStarView starView;
	private TimeCircleView timeView;
	private CheckBox oneMsgIcon;
	private TextView msgStepText;
	private ImageView sportClockMsgImg;
	public static final int manualrequestCode = 5;
	public static final int lockRequestCode = 6;
	private CircleImageView photoImg;
	/**
	 * Mode of the step/time area read by showStepView: 0 draws the longest-duration clock, 1 the
	 * animated step count, 2 the start/stop button for manual monitoring.
	 */
	private int stepType = 0;
	private String[] tipsArray;
	private String registerDateStr;
	private Animation animation_in;
	private Animation animation_out;
	/**
	 * Panel drawn by SportStarView, cycled 0→1→2→0 by taps on canvasLayout and by showFingerRun; 1
	 * draws stars, any other value draws steps and energy.
	 */
	private int onClickType = 0;
	/**
	 * In minutes; both sources store it in 2-minute units and are doubled when read.
	 */
	private int currentMaxTime = 0;
	private float currentStar = 0;
	private int currentStep = 0;
	private int currentEnergy = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_sport, container, false);
		initViews();
		return view;
	}

	/**
	 * selectDate is moved with add(), so it must never share an instance with today; toToday
	 * clones for that reason.
	 */
	Calendar today = Calendar.getInstance();
	Calendar selectDate = Calendar.getInstance();
	String selectDateStr = "";
	String todayStr = "";
	/**
	 * When true, the right arrow jumps straight to today (double-arrow icon) instead of advancing
	 * one day.
	 */
	private boolean isToToday = false;

	@Override
	public void plusDate() {
		// Dates are compared as formatted strings, so time of day never blocks the move past
		// today.
		if (todayStr.equals(selectDateStr)) {
			AppUtil.toast("不要着急，明天迟早会到的。", Toast.LENGTH_SHORT);
		} else {
			selectDate.add(Calendar.DAY_OF_YEAR, 1);
			// 判断时间相差
			long dis = today.getTimeInMillis() - selectDate.getTimeInMillis();
			if (dis <= AppUtil.DAY_MILLISECOND * 2) {
				isToToday = false;
				rightImg.setImageResource(R.drawable.sun_sport_right_trigon_selector);
			}
			updateList();
		}
	}

	/**
	 * Clones today so later add() calls on selectDate cannot move today itself.
	 */
	private void toToday() {
		selectDate = (Calendar) today.clone();
		isToToday = false;
		updateList();
	}

	private void updateList() {
		selectDateStr = AppUtil.formatDate2(selectDate);
		// The start button mode (2) is only offered for today and only when automatic monitoring
		// is off.
		if (!isAutoMonitor && selectDateStr.equals(todayStr)) {
			stepType = 2;
		} else {
			stepType = 0;
		}
		// The list must be reloaded before createList, which reads the field, and before
		// updateSportInfo redraws the totals.
		list = SensorDAO.getInstance().getSportShowList(selectDateStr);
		createList();
		updateSportInfo(false);
		if (todayStr.equals(selectDateStr)) {
			text_date.setText(getResources().getString(R.string.todaySport));
		} else {
			// Calendar.MONTH is zero-based, hence the +1.
			text_date.setText((selectDate.get(Calendar.MONTH) + 1) + "月"
					+ selectDate.get(Calendar.DAY_OF_MONTH) + "日");
		}
	}

	private void updateSportInfo(boolean isFromServer) {
		// The right arrow is hidden on today and the left arrow on the registration date, so the
		// user cannot move outside that range.
		if (!selectDateStr.equals(todayStr)) {
			rightImg.setVisibility(View.VISIBLE);
		} else {
			rightImg.setVisibility(View.INVISIBLE);
		}
		if (selectDateStr.equals(registerDateStr)) {
			leftImg.setVisibility(View.INVISIBLE);
		} else {
			leftImg.setVisibility(View.VISIBLE);
		}
		SportSection ss = SensorDAO.getInstance().getLastSection(selectDateStr);
		if (ss != null) {
			currentEnergy = ss.sportEnergy_total;
			// 將單位換成 ：分鐘
			currentMaxTime = ss.validSportDuration_max * 2;
			currentStar = ss.stars_total;
			currentStep = ss.steps_total;
		} else {
			// 歸零
			currentEnergy = 0;
			currentMaxTime = 0;
			currentStar = 0;
			currentStep = 0;
			// Cmd17 reports back through mHandler; a what of 1 reruns this method, which then
			// finds the section if one was stored.
			Cmd17.execute(selectDateStr, mHandler);
			// 橙加載界面
			if (myDialog == null) {
				myDialog = ActivityUtils.showRefreshDialog(getActivity());
			}
			myDialog.show();
		}
		// For today the live total from SportResultDAO replaces the section's step count.
		if (selectDateStr.equals(todayStr)) {
			setCurrentStep();
		}
		showCanvasView();
		showStepView();
	}

	@Override
	public void backDate() {
		// The registration date is the earliest day that can be shown.
		if (selectDateStr.equals(registerDateStr)) {
			leftImg.setVisibility(View.INVISIBLE);
			AppUtil.toast("没有了！", Toast.LENGTH_SHORT);
		} else {
			leftImg.setVisibility(View.VISIBLE);
			selectDate.add(Calendar.DAY_OF_YEAR, -1);
			// updateList runs before dis is computed, so the arrow icon reflects the new date.
			updateList();
			long dis = today.getTimeInMillis() - selectDate.getTimeInMillis();
			// Two or more days back, the right arrow turns into the double arrow and its next tap
			// calls toToday.
			if (dis >= AppUtil.DAY_MILLISECOND * 2) {
				rightImg.setImageResource(R.drawable.sun_sport_right_trigon_selector_double);
				isToToday = true;
			} else {
				rightImg.setImageResource(R.drawable.sun_sport_right_trigon_selector);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver called from onActivityCreated.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEvent();
		// Touch thresholds for ReboundScrollView: one eighth and one quarter of the screen width.
		scrollView.onTouchWidth_up = ActivityUtils.getScreenWidth(getActivity()) / 8;
		scrollView.onTouchWidth_move = ActivityUtils.getScreenWidth(getActivity()) / 4;
		todayStr = AppUtil.formatDate2(today);
		// Builds today's rows before selectDateStr is set; the delayed updateSportInfo below fills
		// the totals.
		list = SensorDAO.getInstance().getSportShowList(todayStr);
		createList();
		// 调整默认日期
		registerDateStr = SettingDAO.getSettingString("registdate", AppUtil
				.formatDate2(new Date()));
		selectDateStr = todayStr;
		// Runs on the main thread so Cmd17 results can touch views; msg.obj is cast to String for
		// every message.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String message = (String) msg.obj;
				if (myDialog != null) {
					myDialog.dismiss();
				}
				switch (msg.what) {
				// 0 and 2 only show the message text; 1 means data arrived and the totals are
				// reread.
				case 0:
				case 2:
					AppUtil.toast(message, Toast.LENGTH_SHORT);
					break;
				case 1: {
					updateSportInfo(true);
					break;
				}
				default:
					break;
				}
			};
		};

		// Scrolls to the top after a short delay, once layout has taken place.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				scrollView.fullScroll(View.FOCUS_UP);
			}
		}, 200);
		// Delayed so the canvas layout exists before updateSportInfo draws into it.
		canvasLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateSportInfo(false);
				// count ends as the number of entries whose type is below 3 or equal to 9, up to
				// and including the first type-1 entry.
				int count = 0;
				for(SportShow s:list)
				{
					if (s.type >= 3 && s.type != 9) {
						continue;
					}
					else count++;
					if (s.type == 1) {
						break;
					}
				}
			}
		}, 300);

		tipsArray = getResources().getStringArray(R.array.tips_array);
		registerReceiver();

		// Once per day the intro message opens; setEvent has already run, so this setChecked
		// triggers its listener and animation.
		if (!AppConfig.isFinishForSometimes("showOneMsg",
				CompleteType.DAY)) {
			oneMsgIcon.setChecked(true);
			AppConfig.setCompleteTag("showOneMsg", CompleteType.DAY);
		}
		showPhoto();
	}

	private void showPhoto() {
		String refresh_token = BaseDAO.getSettingString("refresh_token", "");
		String access_token = BaseDAO.getSettingString("access_token", "");
		// With neither token stored the user counts as logged out and only the default user icon
		// shows.
		if (refresh_token.equals("") && access_token.equals("")) {
			photoImg.setVisibility(View.GONE);
			userImg.setImageResource(R.drawable.sun_sport_user_img_selector);
		} else {
			// Logged in but with no saved head image, the default icon is also used.
			Bitmap bitmap = AppUtil.getPhotoSd("headr.png");
			if (bitmap != null) {
				photoImg.setVisibility(View.VISIBLE);
				photoImg.setImageBitmap(bitmap);
				userImg.setImageResource(R.drawable.sun_user_photo_selector);
			} else {
				photoImg.setVisibility(View.GONE);
				userImg.setImageResource(R.drawable.sun_sport_user_img_selector);
			}
		}
	}

	/**
	 * Every row is inflated anew on each call; no view is recycled.
	 */
	private void createList() {
		listViewLayout.removeAllViews();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			View view = getView(i);
			listViewLayout.addView(view);
		}
	}

	/**
	 * Builds one timeline row; side, time text, icon, expanded state and click target all depend
	 * on the SportShow at position.
	 */
	private View getView(final int position) {
		View convertView = LayoutInflater.from(getActivity()).inflate(
				R.layout.sport_msg_item, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.msgSportText = (TextView) convertView
				.findViewById(R.id.msgSportText);
		viewHolder.left_line = (TextView) convertView
				.findViewById(R.id.left_line);
		viewHolder.right_line = (TextView) convertView
				.findViewById(R.id.right_line);
		viewHolder.left_red_bg = (TextView) convertView
				.findViewById(R.id.left_red_bg);
		viewHolder.right_red_bg = (TextView) convertView
				.findViewById(R.id.right_red_bg);
		viewHolder.left_Text = (TextView) convertView
				.findViewById(R.id.left_Text);
		viewHolder.right_Text = (TextView) convertView
				.findViewById(R.id.right_Text);
		viewHolder.leftImg = (CheckBox) convertView
				.findViewById(R.id.left_icon);
		viewHolder.rightImg = (CheckBox) convertView
				.findViewById(R.id.right_icon);
		viewHolder.contentLayout = (RelativeLayout) convertView
				.findViewById(R.id.contentLayout);
		viewHolder.left_jiao = (ImageView) convertView
				.findViewById(R.id.left_jiao);
		viewHolder.right_jiao = (ImageView) convertView
				.findViewById(R.id.right_jiao);
		viewHolder.left_location=(ImageView)convertView.findViewById(R.id.left_location);
		viewHolder.right_location=(ImageView)convertView.findViewById(R.id.right_location);
		convertView.setTag(viewHolder);
		// Parity depends on list size so the last row always uses side 2: with 3 rows the sides
		// are 2,1,2, with 4 rows 1,2,1,2.
		if (list.size() % 2 == 0) {
			if (position % 2 == 0) {
				showViews(1, viewHolder);
			} else {
				showViews(2, viewHolder);
			}
		} else {
			if (position % 2 == 0) {
				showViews(2, viewHolder);
			} else {
				showViews(1, viewHolder);
			}

		}
		SportShow show = list.get(position);
		viewHolder.msgSportText.setText(show.text);
		// 监测点和预测信息采取第二段方案
		if ((show.type >= 3 && show.type != 5&& show.type !=9)) {
			viewHolder.left_Text.setText(YHKY_Util.getTimeString(show.stime));
			viewHolder.right_Text.setText(YHKY_Util.getTimeString(show.stime));
		} else {
			int stime;
			// Type 1 ranges start from validStartTime instead of stime.
			if(show.type==1)
			{
				stime=show.validStartTime;
			}
			else
			{
				stime=show.stime;
			}
			viewHolder.left_Text.setText(YHKY_Util.getTimeString(stime) + "-"
					+ YHKY_Util.getTimeString(show.endTime + 120));
			viewHolder.right_Text.setText(YHKY_Util.getTimeString(stime) + "-"
					+ YHKY_Util.getTimeString(show.endTime + 120));
		}
		int id;
		// Unlisted types fall back to the hour icon, as 3 and 4 do.
		switch (show.type) {
		case 1:
			id = R.drawable.sport_star_icon;
			break;
		case 2:
			id = R.drawable.sport_time_icon;
			break;
		case 3:
		case 4:
			id = R.drawable.sport_hour_icon;
			break;
		case 5:
			id = R.drawable.sport_morestr_icon;
			break;
		case 6:
			id = R.drawable.sport_task_icon;
			break;
		case 7:
			id = R.drawable.sport_step_icon;
			break;
		case 9:
			id = R.drawable.sport_strength_icon;
			break;
		default:
			id = R.drawable.sport_hour_icon;
		}
		viewHolder.rightImg.setBackgroundResource(id);
		viewHolder.leftImg.setBackgroundResource(id);

		// Unread items start expanded; the listeners are attached afterwards, so this initial
		// check plays no animation.
		if (show.isRead == 0) {
			viewHolder.leftImg.setChecked(true);
			viewHolder.rightImg.setChecked(true);
			viewHolder.contentLayout.setVisibility(View.VISIBLE);
		}
		viewHolder.rightImg
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Animation animation_out = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.sun_sport_right_item_out);
							viewHolder.contentLayout
									.setAnimation(animation_out);
							viewHolder.contentLayout.setVisibility(View.VISIBLE);
						} else {
							Animation animation_in = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.sun_sport_right_item_in);
							viewHolder.contentLayout.setAnimation(animation_in);
							viewHolder.contentLayout.setVisibility(View.INVISIBLE);
						}
					}
				});
		viewHolder.leftImg
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Animation animation_out = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.sun_sport_left_item_out);
							viewHolder.contentLayout
									.setAnimation(animation_out);
							viewHolder.contentLayout.setVisibility(View.VISIBLE);
						} else {
							Animation animation_in = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.sun_sport_left_item_in);
							viewHolder.contentLayout.setAnimation(animation_in);
							viewHolder.contentLayout.setVisibility(View.INVISIBLE);
						}
					}
				});
		// These types get no location markers and no click; the rest open SportInfoForm with the
		// row position and the whole list.
		if (show.type >= 3 && show.type != 5 && show.type != 7&& show.type != 9) {
			viewHolder.left_jiao.setVisibility(View.INVISIBLE);
			viewHolder.right_jiao.setVisibility(View.INVISIBLE);
			viewHolder.left_location.setVisibility(View.INVISIBLE);
			viewHolder.right_location.setVisibility(View.INVISIBLE);
		} else {
			final int mPosition = position;
			viewHolder.contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity()
							.getApplicationContext(),
							SportInfoForm.class);
					intent.putExtra("position", mPosition);
					intent.putExtra(SensorDB.SportShow.TABLE_NAME, (Serializable) list);
					startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Sides mirror each other: the line and icon sit on one side, the red background and time text
	 * on the other. Any value other than 1 or 2 leaves both at 0, which is View.VISIBLE.
	 */
	private void showViews(int leftOrRight, ViewHolder viewHolder) {
		int leftVisible = 0, rightVisible = 0;
		if (leftOrRight == 1) {
			leftVisible = View.VISIBLE;
			rightVisible = View.INVISIBLE;
		} else if (leftOrRight == 2) {
			leftVisible = View.INVISIBLE;
			rightVisible = View.VISIBLE;
		}
		viewHolder.left_line.setVisibility(leftVisible);
		viewHolder.right_line.setVisibility(rightVisible);
		viewHolder.left_red_bg.setVisibility(rightVisible);
		viewHolder.right_red_bg.setVisibility(leftVisible);
		viewHolder.left_Text.setVisibility(rightVisible);
		viewHolder.right_Text.setVisibility(leftVisible);
		viewHolder.leftImg.setVisibility(leftVisible);
		viewHolder.rightImg.setVisibility(rightVisible);
	}

	/**
	 * Stored as the row tag, though createList never reads it back.
	 */
	static final class ViewHolder {
		TextView msgSportText;
		TextView left_Text, right_Text;
		CheckBox leftImg, rightImg;
		RelativeLayout contentLayout;
		TextView left_line, right_line, left_red_bg, right_red_bg;
		ImageView left_jiao, right_jiao, left_location,right_location;
	}

	private boolean isAutoMonitor;
	private Handler mHandler;

	@Override
	public void onPause() {
		super.onPause();
		// Stops the step countdown and the guide animation from running while the fragment is
		// paused.
		if (mHandler != null) {
			try {
				mHandler.removeCallbacks(stopAnimationRunn);
				mHandler.removeCallbacks(showFingerRun);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 设置計步圖標 跟 開始監測圖標切換！
			if (todayStr.equals(selectDateStr)) {
				if (intent.getAction().equals(ActionUtil.getAction(ActionUtil.ACTION_RECEIVE_SENSOR_DATA))) {
					setCurrentStep();
					// The first sensor broadcast switches to step mode and starts the countdown.
					// Each broadcast adds one and each tick takes one away: three quick broadcasts
					// give 3, then ticks at about 1s, 2s and 3s reach 2, 1, 0 and restore the
					// previous mode.
					if (stepCount == 0) {
						// 设置成 步数模式
						stepType = 1;
						showStepView();
						setStopAnimationRunn();
					}
					stepCount++;
					// The canvas only needs redrawing for steps when the steps/energy panel is
					// showing.
					if (onClickType == 0) {
						showCanvasView();
					}
				} else if (intent.getAction().equals(ActionUtil.getAction(ActionUtil.ACTION_UPDATE_GRAPH))) {
					setCurrentSportInfo();
					stepTextVal.setText(YHKY_Util
							.getTimeStringFromMinute(currentMaxTime));
					showCanvasView();
				} else if (intent.getAction().equals(ActionUtil.getAction(ActionUtil.ACTION_MONITOR_MODEL_CHANGE))) {
					// Settings are reloaded before isAutoMonitor is read, so the new mode is seen.
					SettingDAO.reload();
					if (((MainForm) getActivity()).sm.isMenuShowing()) {
						((MainForm) getActivity()).sm.showContent();
					}
					isAutoMonitor = SettingDAO.getVo().isAutoMonitor;
					if (!isAutoMonitor) {
						stepType = 2;
						showStepView();
					} else {
						stepType = 0;
						showStepView();
					}
				}
			}
			// Login is handled for any selected date, so the photo updates even on past days.
			if (intent.getAction().equals(
					"com.talledex.zjjk.fragment.login.succ.menu")) {
				// 显示userImg 图片
				showPhoto();
			}
		}
	};

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_RECEIVE_SENSOR_DATA));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_UPDATE_GRAPH));
		filter.addAction(ActionUtil.getAction(ActionUtil.ACTION_MONITOR_MODEL_CHANGE));
		// 登录成功的通知
		filter.addAction("com.talledex.zjjk.fragment.login.succ.menu");
		getActivity().registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Changed by the receiver and by the runnable below; volatile makes each write visible to the
	 * other.
	 */
	private volatile int stepCount = 0;
	private Runnable stopAnimationRunn = new Runnable() {
		@Override
		public void run() {
			stepCount--;
			if (stepCount > 0) {
				mHandler.postDelayed(this, 1000);
			} else if (stepCount == 0) {
				// Once the count reaches zero, the clock mode returns if monitoring is automatic
				// or a manual session is going; otherwise the start button returns.
				if (isAutoMonitor || going) {
					stepType = 0;
				} else {
					stepType = 2;
				}
				showStepView();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (stepCount > 0) {
			Log.e("步数动画", stepCount + ""); // 减少动画执行轮次避免停留在步数界面
			stepCount = 1;
			setStopAnimationRunn();
		}
		// today is refreshed in case the date changed while paused; selectDate stays where it was.
		today = Calendar.getInstance();
		todayStr = AppUtil.formatDate2(today);
		if (todayStr.equals(selectDateStr)) {
			text_date.setText(getResources().getString(R.string.todaySport));
		} else {
			text_date.setText((selectDate.get(Calendar.MONTH) + 1) + "月"
					+ selectDate.get(Calendar.DAY_OF_MONTH) + "日");
		}
		updateSportInfo(false);
		// 显示引导层
		int isShowFinger=SettingDAO.getInt("finger", 0);
		if(isShowFinger!=1)
		{
			mHandler.postDelayed(showFingerRun, 1000);
		}
	}
	/**
	 * 开启 一键监测停止倒计时
	 */
	private void setStopAnimationRunn() {
		try {
			// Removing first keeps a single pending chain; two chains would take two from
			// stepCount per second.
			mHandler.removeCallbacks(stopAnimationRunn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.postDelayed(stopAnimationRunn, 1000);
	}

	private void setCurrentStep() {
		// Reads the running total from SportResultDAO, so it is only meaningful for today.
		currentStep = (int) SportResultDAO.getVo().totalStepCount;
		stepTextVal.setText(currentStep + "");// 步数
	}

	private void setCurrentSportInfo() {
		currentEnergy = SportResultDAO.getVo().energy;
		// maxEffectTime 以2分钟为单位，与 updateSportInfo 一样换成分钟
		currentMaxTime = SportResultDAO.getVo().maxEffectTime * 2;
		currentStar = SportResultDAO.getVo().stars;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Manual mode forces the button mode here; automatic mode leaves stepType unchanged.
		isAutoMonitor = SettingDAO.getVo().isAutoMonitor;
		if (!isAutoMonitor) {
			stepType = 2;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	private void showTips() {
		// tipsArray comes from resources in onActivityCreated; Random.nextInt would throw if it
		// were empty.
		int randomVal = new Random().nextInt(tipsArray.length);
		tipsText.setText(tipsArray[randomVal]);
	}

	private void setEvent() {
		// Pulling shows a random tip, and the refresh completes at once; opening the sliding menu
		// completes it too.
		scrollView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				scrollView.onRefreshComplete();
			}

			@Override
			public void onStartRefresh() {
				showTips();
			}
		});

		((MainForm) getActivity()).sm
				.setOnOpenListener(new SlidingMenu.OnOpenListener() {
					@Override
					public void onOpen() {
						scrollView.onRefreshComplete();
					}
				});
		oneMsgIcon.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					animation_out = AnimationUtils.loadAnimation(getActivity(),
							R.anim.sun_sport_item_out);
					contentLayout.setAnimation(animation_out);
					contentLayout.setVisibility(View.VISIBLE);
				} else {
					animation_in = AnimationUtils.loadAnimation(getActivity(),
							R.anim.sun_sport_item_in);
					contentLayout.setAnimation(animation_in);
					contentLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		msgStepText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						WalkStarSportForm.class));
			}
		});
		stepImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only acts in mode 2; it shows the stop image and waits for
				// LockScreenForm's result.
				if (stepType == 2) {
					stepImg.setImageResource(R.drawable.sun_sport_stop);
					Intent lockIntent = new Intent(getActivity(),
							LockScreenForm.class);
					startActivityForResult(lockIntent, lockRequestCode);
				}
			}
		});
		canvasLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 0→1→2→0 with each tap.
				onClickType += 1;
				if (onClickType > 2) {
					onClickType = 0;
				}
				showCanvasView();
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; any other result leaves going and the button as they
		// were.
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == manualrequestCode) {
				// 执行手动监测
				Intent lockIntent = new Intent(getActivity(),
						LockScreenForm.class);
				startActivityForResult(lockIntent, lockRequestCode);
				// going marks a manual session as running, which stopAnimationRunn and switchModel
				// read.
				going = true;
			} else if (requestCode == lockRequestCode) {
				// Returning from the lock screen ends the session and puts the start button back.
				going = false;
				stepType = 2;
				stepImg.setImageResource(R.drawable.sun_sport_start);
				showStepView();
			}
		}						
	}

	private boolean isShowTimeAnim = false;

	private void initViews() {
		fingerImg=(ImageView)view.findViewById(R.id.fingerImg);
		userImg = (ImageView) view.findViewById(R.id.userImg);
		questionImg = (ImageView) view.findViewById(R.id.questionImg);
		shareImg = (ImageView) view.findViewById(R.id.shareImg);
		leftImg = (ImageView) view.findViewById(R.id.left_trigon_img);
		rightImg = (ImageView) view.findViewById(R.id.right_trigon_img);
		stepImg = (ImageView) view.findViewById(R.id.stepImg);
		stepTextVal = (TextView) view.findViewById(R.id.stepTextVal);
		stepTextDis = (TextView) view.findViewById(R.id.stepTextDis);
		text_date = (TextView) view.findViewById(R.id.text_date);
		rl_topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
		listViewLayout = (LinearLayout) view
				.findViewById(R.id.listViewLayout);
		rl_bottomLayout = (RelativeLayout) view
				.findViewById(R.id.bottomLayout);
		photoImg = (CircleImageView) view.findViewById(R.id.photoImg);
		scrollView = (ReboundScrollView) view.findViewById(R.id.scrollView);
		// ReboundScrollView calls plusDate and backDate on this fragment through Callback.
		scrollView.setCallback(this);
		helpLocationLayout=(RelativeLayout)view.findViewById(R.id.helpLocationLayout);
		contentLayout=(RelativeLayout)view.findViewById(R.id.contentLayout);
		helpStepLayout = (RelativeLayout) view
				.findViewById(R.id.helpStepLayout);
		canvasLayout = (RelativeLayout) view.findViewById(R.id.canvasLayout);
		stepTimeLayout = (RelativeLayout) view
				.findViewById(R.id.stepTimeLayout);
		userLayout = (RelativeLayout) view.findViewById(R.id.userLayout);
		shareLayout = (RelativeLayout) view.findViewById(R.id.shareLayout);
		questionLayout = (RelativeLayout) view
				.findViewById(R.id.questionLayout);
		oneMsgIcon = (CheckBox) view.findViewById(R.id.one_msg_icon);
		tipsText = (TextView) view.findViewById(R.id.tipsText);
		msgStepText = (TextView) view.findViewById(R.id.msgStepText);
		sportClockMsgImg = (ImageView) view
				.findViewById(R.id.sport_clock_msg_img);
		photoImg.setOnClickListener(this);
		userImg.setOnClickListener(this);
		questionImg.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		userLayout.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		leftImg.setOnClickListener(this);
		rightImg.setOnClickListener(this);
		// Both help layouts start hidden.
		helpLocationLayout.setVisibility(View.GONE);
		helpStepLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photoImg:
		case R.id.userImg:
		case R.id.userLayout:
			// Tapping the photo or user area opens the sliding menu only if it is closed.
			if (!((MainForm) getActivity()).sm.isMenuShowing()) {
				((MainForm) getActivity()).sm.showMenu();
			}
			break;
		case R.id.questionImg:
		case R.id.questionLayout:
			startActivity(new Intent(getActivity(), SportResultForm.class));
			break;
		case R.id.shareImg:
		case R.id.shareLayout:
			startActivity(new Intent(getActivity(), ShareForm.class));
			break;
		case R.id.left_trigon_img:
			backDate();
			break;
		case R.id.right_trigon_img:
			// isToToday decides whether the right arrow jumps to today or moves one day.
			if (isToToday) {
				toToday();
			} else {
				plusDate();
			}
			break;
		}
	}

	/**
	 * 初始化设置计步和圖標监测的圖標
	 */
	private void showStepView() {
		switch (stepType) {
		case 0:
			isShowTimeAnim = true;
			stepTimeLayout.setVisibility(View.VISIBLE);
			stepImg.setVisibility(View.GONE);
			// Below 10 minutes the stored value itself is cleared, so 8 is shown and kept as 0
			// while 12 stays 12.
			if (currentMaxTime < 10) {
				currentMaxTime = 0;
			}
			showClock();
			stepTextDis.setText("最长持续时间");
			stepTextVal.setText(YHKY_Util.getTimeStringFromMinute(currentMaxTime));
			sportClockMsgImg.setVisibility(View.GONE);
			break;
		case 1:
			isShowTimeAnim = false;
			stepTimeLayout.setVisibility(View.GONE);
			stepImg.setImageResource(R.drawable.step_anim);
			stepImg.setVisibility(View.VISIBLE);
			stepTextDis.setText("步数");
			stepTextVal.setText(currentStep + "");
			sportClockMsgImg.setVisibility(View.GONE);
			break;
		case 2:
			switchModel();
			break;
		}
	}

	private void switchModel() {
		isShowTimeAnim = false;
		stepTimeLayout.setVisibility(View.GONE);
		stepImg.setVisibility(View.VISIBLE);
		// The icon follows going: stop while a manual session runs, start otherwise.
		if (going) {
			stepImg.setImageResource(R.drawable.sun_sport_stop);
		} else {
			stepImg.setImageResource(R.drawable.sun_sport_start);
		}
		stepTextDis.setText("最长持续时间");
		stepTextVal.setText(YHKY_Util
				.getTimeStringFromMinute(currentMaxTime));
		sportClockMsgImg.setVisibility(View.VISIBLE);
	}

	private boolean going = false;
	private boolean isShowStarAnim = false;

	private void showCanvasView() {
		// A new SportStarView replaces the old one on each call, so views never stack up.
		canvasLayout.removeAllViews();
		starView = new SportStarView(getActivity(), currentStar);
		starView.setCanvasType(onClickType);
		canvasLayout.addView(starView);
		// Panel 1 draws stars; panels 0 and 2 draw steps and energy.
		if (onClickType == 1) {
			starView.setStar(currentStar);
			isShowStarAnim = true;
		} else {
			isShowStarAnim = false;
			starView.setStepEnergy(currentStep, currentEnergy);
		}
	}

	private void showClock() {
		// Checked because the activity can be gone when this runs from a callback.
		if (getActivity() != null) {
			timeView = new TimeCircleView(getActivity(), currentMaxTime);
			// 换掉上一次画的圆，不叠加
			stepTimeLayout.removeAllViews();
			stepTimeLayout.addView(timeView);
		}
	}

	private Runnable showFingerRun=new Runnable() {
		@Override
		public void run() {
			// Advances the panel once per second from its current value; starting at 0 it shows 1,
			// then 2, then returns to 0 and saves finger as 1 so the guide does not run again.
			if(onClickType<2){
				onClickType++;
				showCanvasView();
				mHandler.postDelayed(showFingerRun, 1000);
			}else{
				onClickType=0;
				showCanvasView();
				SettingDAO.saveParam("finger", 1);
			}
		}
	};
}
