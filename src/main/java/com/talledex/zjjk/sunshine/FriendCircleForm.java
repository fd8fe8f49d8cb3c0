/*
 * Hosts two embedded activities, a team view and a friend view, in a TabHost run by a
 * LocalActivityManager, with a custom two-part switch bar standing in for the tab indicators. When
 * opened through an ACTION_VIEW link whose query parameter type is "1", it starts Cmd36 with
 * actionArr[5] and passes type 1 on to TeamMainActivity. onCreate builds the views, listeners and
 * tabs in that order and then shows the team tab. The manager also receives this activity's pause,
 * resume and destroy events, so the embedded activities follow its lifecycle.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.talledex.zjjk.cmd.impl.Cmd36;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.vo.FriendVo;


/**
 * 好友圈
 * 
 */
public class FriendCircleForm extends Activity {
	private RelativeLayout friendLayout;

	private TextView teamText;

	private TextView friendText;

	private ImageView friendImg;

	private LinearLayout switchLayout;

	private TabHost tabHost;

	/**
	 * Owns the embedded tab activities; it is created in initTabHost and used again in onPause,
	 * onResume and onDestroy.
	 */
	private LocalActivityManager lam;

	/**
	 * Set to 1 only by the link handling in onCreate and otherwise left at 0; it is sent to
	 * TeamMainActivity as its type extra.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.friend_circle);
		Intent i_getvalue = this.getIntent();
		String action = i_getvalue.getAction();

		// Fills the static AppUtil.ctx with the application context only while it is null, so a
		// value that is already set is kept.
		if (AppUtil.ctx == null) {
			AppUtil.ctx = this.getApplicationContext();
		}

		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = i_getvalue.getData();
			if (uri != null) {
				// This local String shadows the int field, which is why the field is written
				// through this.type below.
				String type = uri.getQueryParameter("type");

				if ("1".equals(type)) {
					this.type = 1;

					FriendVo vo = new FriendVo();
					vo.action = Cmd36.actionArr[5];
					// The friends are fetched in the background for the friend list, which reads
					// them when it opens; the tabs are built at once, without waiting.
					Cmd36.execute(null, vo);

				}
			}

		}

		// Order matters here: initViews finds the views that setEvent and changeView use, and
		// initTabHost must create tabHost before changeView(1) selects tab 0. Any exception in
		// these steps is only logged.
		try {
			initViews();
			setEvent();
			initTabHost(savedInstanceState);
			changeView(1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("!!!", "FriendCircleForm=" + e.getMessage());
		}

	}

	@SuppressWarnings("deprecation")
	private void initTabHost(Bundle savedInstanceState) {
		// 设置标签
		tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		// The false argument means the manager is not in single-activity mode. dispatchCreate
		// hands it the saved state, and setup(lam) must come before any tab whose content is an
		// Intent is added.
		lam = new LocalActivityManager(this, false);
		lam.dispatchCreate(savedInstanceState);
		tabHost.setup(lam);
		// Tab 0 is the team view and receives the type field, so the link handling must already
		// have set it. Tab 1 is the friend view, and changeView relies on this order.
		tabHost.addTab(tabHost
				.newTabSpec("Team")
				.setIndicator("Team")
				.setContent(new Intent(this, TeamMainActivity.class).putExtra(
						"type", type)));
		tabHost.addTab(tabHost
				.newTabSpec("Friend")
				.setIndicator("Friend")
				.setContent(new Intent(this, FriendMainActivity.class)));

	}

	private void initViews() {
		friendImg = (ImageView) findViewById(R.id.friendImg);
		switchLayout = (LinearLayout) findViewById(R.id.sun_friend_circle_switch_layout);
		friendLayout = (RelativeLayout) findViewById(R.id.friendLayout);
		teamText = (TextView) findViewById(R.id.teamText);
		friendText = (TextView) findViewById(R.id.friendText);
	}

	/**
	 * Shared by the friend image and the friend layout: it opens FriendListForm and records an
	 * action code on the thread pool.
	 */
	private void jumpFriendActivity() {
		Intent i = new Intent(FriendCircleForm.this, FriendListForm.class);

		startActivity(i);

		ThreadPool.getDefaultThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				ActionCodeDAO.getinstance().saveActionCode("好友");
			}
		});
	}

	private void setEvent() {
		friendImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpFriendActivity();
			}
		});

		friendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpFriendActivity();
			}
		});

		teamText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeView(1);

				// 团队
				ThreadPool.getDefaultThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						ActionCodeDAO.getinstance().saveActionCode("团队");
					}
				});
			}
		});

		friendText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				changeView(2);

				// 排名
				ThreadPool.getDefaultThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						ActionCodeDAO.getinstance().saveActionCode("排名");
					}
				});
			}
		});
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBackImg(View v) {
		finish();
	}

	/**
	 * The value 1 highlights teamText, gives the switch bar its left background and shows tab 0.
	 * Any other value highlights friendText, uses the right background and shows tab 1. The
	 * parameter shadows the field of the same name.
	 */
	private void changeView(int type) {
		if (type == 1) {
			teamText.setTextColor(this.getResources().getColor(
					R.color.sun_friend_switch_color));
			friendText.setTextColor(Color.WHITE);

			switchLayout
					.setBackgroundResource(R.drawable.sun_friend_title_left);

			tabHost.setCurrentTab(0);
		} else {
			friendText.setTextColor(this.getResources().getColor(
					R.color.sun_friend_switch_color));

			teamText.setTextColor(Color.WHITE);

			switchLayout
					.setBackgroundResource(R.drawable.sun_friend_title_right);

			tabHost.setCurrentTab(1);
		}
	}

	@Override
	protected void onPause() {
		// Passing isFinishing() tells the embedded activities whether this pause is part of
		// closing the screen.
		lam.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onResume() {
		lam.dispatchResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Destroys the embedded activities together with this one, telling them whether it is
		// finishing.
		lam.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
