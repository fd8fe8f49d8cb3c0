/*
 * Builds the side menu: a login button, nickname, avatar, four feature entries, a settings row and
 * a data-sync row. Login state comes from the stored access and refresh tokens in showNickName.
 * That runs once when the activity is created and again whenever either registered broadcast
 * arrives, and onClick then gates some entries on the cached tokens. The sync row runs on the
 * shared thread pool: it uploads first, then walks back day by day fetching missing days. It
 * reports through a main-looper handler created in onActivityCreated, so that handler exists
 * before any click can start a sync.
 */
package com.talledex.zjjk.fragment;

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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talledex.zjjk.cmd.impl.Cmd05;
import com.talledex.zjjk.cmd.impl.Cmd13;
import com.talledex.zjjk.cmd.impl.Cmd17;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.sunshine.BaseInfoForm;
import com.talledex.zjjk.sunshine.ChitBindForm;
import com.talledex.zjjk.sunshine.CreditsExchangeForm;
import com.talledex.zjjk.sunshine.FriendCircleForm;
import com.talledex.zjjk.sunshine.HealthSafeguardForm;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.sunshine.SettingForm;
import com.talledex.zjjk.sunshine.SportHistoryForm;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.view.CircleImageView;
import com.talledex.zjjk.vo.SportResultVo;
import com.talledex.zjjk.vo.UserVo;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Future;

public class MenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root inflated in onCreateView; initViews finds every child through it, so it must be set
	 * before initViews runs.
	 */
	private View view;
	private LinearLayout menu_layout;
	/**
	 * Menu entries; onClick tells them apart by reference, not by id.
	 */
	private SunMenuItem historyItem, friendItem, healthItem, scoreItem, serverItem;
	private LinearLayout photoLayout;
	private LinearLayout settingLayout;
	private LinearLayout dataUploadLayout;
	private TextView loginText;
	/**
	 * Cached copies of the stored tokens, refreshed only by showNickName; both empty means guest,
	 * and onClick checks these instead of reading storage again.
	 */
	private String access_token, refresh_token;
	private TextView nickNameText;
	/**
	 * True when at least one token is non-empty; decides whether a loginText tap opens policy
	 * binding or starts WeChat login.
	 */
	private boolean isLogin = false;
	private IWXAPI api;
	/**
	 * Broadcast action that, like the user-status action, makes the menu reload name, avatar and
	 * login label.
	 */
	public static final String LOGIN_OK = "com.talledex.zjjk.fragment.login.succ.menu";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_menu, container, false);
		initViews();
		return view;
	}

	/**
	 * @Description 在Activity创建完毕以后才被调用
	 */

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addMenuView();
		// The WeChat API object must exist before loginWeChat runs; it is registered with the same
		// app id it was created with.
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		showNickName();

		IntentFilter filter = new IntentFilter();
		filter.addAction(LOGIN_OK);
		filter.addAction("com.talledex.zjjk.sun.update.userstatus");
		// Registered on the activity and removed again in onDestroy, so a header refresh can
		// arrive at any time between those two calls.
		getActivity().registerReceiver(broadcastReceiver, filter);
		// Bound to the main looper so the pool thread running a sync can post results and have the
		// toasts shown on the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Both upload codes carry an optional "message" string in the data bundle. It is
				// toasted only when AppUtil.isNotEmpty accepts it.
				case Cmd05.UPLOAD_FAILED:
				case Cmd05.UPLOAD_SUCCESS:
					String hint = msg.getData().getString("message");
					if (AppUtil.isNotEmpty(hint)) {
						AppUtil.toast(hint, Toast.LENGTH_SHORT);
					}
					break;
				case synSuccess:
					AppUtil.toast("数据同步完成!", Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Rebuilds the header from storage. When both tokens are empty it shows the guest name and the
	 * default avatar. Otherwise the label asks for policy binding until both the name and idNumber
	 * settings are non-empty. The avatar is the stored head image in a circle, or the default
	 * picture when that image cannot be loaded. photoLayout is cleared first in every branch, so
	 * repeated calls do not stack images.
	 */
	private void showNickName() {
		refresh_token = BaseDAO.getSettingString("refresh_token", "");
		access_token = BaseDAO.getSettingString("access_token", "");
		if (refresh_token.equals("") && access_token.equals("")) {
			loginText.setText("登录");
			isLogin = false;
			nickNameText.setText("游客");
			photoLayout.removeAllViews();
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(R.drawable.sun_menu_photo_bg);
			photoLayout.addView(imageView);
		} else {
			isLogin = true;
			if (SettingDAO.getSettingString("name", "").equals("") || SettingDAO.getSettingString("idNumber", "").equals("")) {
				loginText.setText("保单\r\n绑定");
			} else {
				loginText.setText("绑定\r\n成功");
			}
			UserVo userVo = UserDAO.getUserVo();
			String nickName = userVo.nickName;
			if (nickName.equals("")) {
				nickNameText.setText("游客");
			} else {
				nickNameText.setText(nickName);
			}
			Bitmap bitmap = AppUtil.getPhotoSd("headr.png");
			photoLayout.removeAllViews();
			if (bitmap == null) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setImageResource(R.drawable.sun_menu_photo_bg);
				photoLayout.addView(imageView);
			} else {
				CircleImageView imageView = new CircleImageView(getActivity());
				imageView.setImageBitmap(bitmap);
				photoLayout.addView(imageView);
			}
		}
	}

	/**
	 * Both actions lead to the same refresh; any other action is ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LOGIN_OK)) {
				showNickName();
			} else if (intent.getAction().equals("com.talledex.zjjk.sun.update.userstatus")) {
				showNickName();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	private void initViews() {
		menu_layout = (LinearLayout) view.findViewById(R.id.menu_layout);
		photoLayout = (LinearLayout) view.findViewById(R.id.sun_photo_layout);
		loginText = (TextView) view.findViewById(R.id.sun_login_img_btn);
		nickNameText = (TextView) view.findViewById(R.id.nickNameText);
		settingLayout = (LinearLayout) view.findViewById(R.id.settingLayout);
		dataUploadLayout = (LinearLayout) view.findViewById(R.id.dataUploadLayout);
	}

	/**
	 * Message code for the end of a sync; it shares the handler's switch with the Cmd05 codes, so
	 * it has to differ from them.
	 */
	private static final int synSuccess = 1000;

	private void addMenuView() {
		historyItem = new SunMenuItem(getActivity(), R.drawable.sun_menu_history_selector, getString(R.string.sun_history_text));
		friendItem = new SunMenuItem(getActivity(), R.drawable.sun_menu_friend_selector, getString(R.string.sun_friend_text));
		healthItem = new SunMenuItem(getActivity(), R.drawable.sun_menu_health_selector, getString(R.string.sun_health_text));
		scoreItem = new SunMenuItem(getActivity(), R.drawable.sun_menu_score_selector, getString(R.string.sun_score_text));
		serverItem = new SunMenuItem(getActivity(), R.drawable.sun_menu_server_selector, getString(R.string.sun_server_text));

		// Cleared first so that calling this again does not add the entries twice.
		menu_layout.removeAllViews();
		menu_layout.addView(historyItem);
		menu_layout.addView(friendItem);
		menu_layout.addView(healthItem);
		menu_layout.addView(scoreItem);

		historyItem.setOnClickListener(this);
		friendItem.setOnClickListener(this);
		healthItem.setOnClickListener(this);
		scoreItem.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		dataUploadLayout.setOnClickListener(this);
		loginText.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == historyItem) {
			// History, friend and score need a token; health, settings and avatar open without
			// one.
			if (access_token.equals("") && refresh_token.equals("")) {
				AppUtil.toast("请登录之后,再进入历史!");
			} else {
				Intent intent = new Intent(getActivity(), SportHistoryForm.class);
				startActivity(intent);
			}

		} else if (v == friendItem) {
			if (access_token.equals("") && refresh_token.equals("")) {
				AppUtil.toast("请登录之后,再进入搭伴儿!");
			} else {
				startActivity(new Intent(getActivity(), FriendCircleForm.class));
			}
			// The friend action code is saved even when the user is turned away for not being
			// logged in.
			ThreadPool.getDefaultThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					ActionCodeDAO.getinstance().saveActionCode("搭伴儿");
				}
			});

		} else if (v == healthItem) {
			Intent intent = new Intent(getActivity(), HealthSafeguardForm.class);
			startActivity(intent);
			ThreadPool.getDefaultThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					ActionCodeDAO.getinstance().saveActionCode("健康保障计划");
				}
			});

		} else if (v == scoreItem) {
			if (access_token.equals("") && refresh_token.equals("")) {
				AppUtil.toast("请登录之后,再进入积分商城!");
			} else {
				Intent intent = new Intent(getActivity(), CreditsExchangeForm.class);
				startActivity(intent);
			}

		} else if (v == serverItem) {
			attentionWeChat();

		} else if (v == settingLayout) {
			Intent intent = new Intent(getActivity(), SettingForm.class);
			startActivity(intent);

			ThreadPool.getDefaultThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					ActionCodeDAO.getinstance().saveActionCode("设置");
				}
			});

		} else if (v == dataUploadLayout) {
			AppUtil.toast("正在同步，请稍候！", Toast.LENGTH_SHORT);
			ThreadPool.getDefaultThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					ActionCodeDAO.getinstance().saveActionCode("同步数据");
					// 先上传再同步
					Future<?> future = Cmd13.execute(null);
					try {
						future.get();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Cmd05 reports back through handler with UPLOAD_SUCCESS or UPLOAD_FAILED, and
					// the handler toasts the optional message.
					Cmd05.execute(handler);

					// 同步数据
					String registerDateStr = SettingDAO.getSettingString("registdate", AppUtil.formatDate2(new Date()));
					Calendar today = Calendar.getInstance();
					String todayStr = AppUtil.formatDate2(today);

					String currentStr = todayStr;
					Log.i("注册时间", registerDateStr);
					// This walks back one day at a time from today. The loop ends on a date string
					// not after registerDateStr (a registration date after today, from a clock set
					// back, ends it at today), so both must come from formatDate2. A day
					// that already has a local sport result is not fetched. Example: registered on
					// the 3rd, today the 5th: the 5th and 4th are checked, then the loop stops on
					// reaching the 3rd.
					while (true) {
						Log.i("数据同步", currentStr);
						// 先在本地找计步,如果计步存在则说明当天的数据是完整的,不需要再去请求
						SportResultVo resultVo = SensorDAO.getInstance().getSportResultVo(currentStr);
						if (resultVo == null) {
							// Each day's fetch is waited for before moving on, so days are
							// requested one at a time, newest first.
							Future<?> future2 = Cmd17.execute(currentStr, null);
							try {
								future2.get();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (currentStr.compareTo(registerDateStr) <= 0)
							break;
						today.add(Calendar.DAY_OF_YEAR, -1);
						currentStr = AppUtil.formatDate2(today);
						if (currentStr.compareTo(registerDateStr) <= 0)
							break;
					}
					// Sent after the loop whether or not any upload or fetch failed.
					handler.sendEmptyMessage(synSuccess);
				}
			});
		} else if (v == loginText) {
			// When logged in this opens policy binding; otherwise WeChat login starts, and the
			// header changes only when a refresh broadcast later arrives.
			if (isLogin) {
				startActivity(new Intent(getActivity(), ChitBindForm.class));
				ThreadPool.getDefaultThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						ActionCodeDAO.getinstance().saveActionCode("绑定保单");
					}
				});
			} else {
				loginWeChat();
				ThreadPool.getDefaultThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						ActionCodeDAO.getinstance().saveActionCode("登录微信");
					}
				});
			}
		} else if (v == photoLayout) {
			startActivity(new Intent(getActivity(), BaseInfoForm.class));
			ThreadPool.getDefaultThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					ActionCodeDAO.getinstance().saveActionCode("头像");
				}
			});
		}
	}

	private Handler handler;

	/**
	 * 登录微信
	 */
	private void loginWeChat() {
		// Sends a WeChat authorization request for user info; the response does not come back to
		// this method.
		if (api.isWXAppInstalled()) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "sun_sport";
			req.transaction = "login";
			api.sendReq(req);
		} else {
			AppUtil.toast("请先在手机上安装微信!");
		}
	}

	/**
	 * 关注微信
	 */
	private void attentionWeChat() {
		AppUtil.toast("暂未开放");

	}
}
