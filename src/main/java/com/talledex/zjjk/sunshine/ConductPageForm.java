/*
 * Shows a three-page guide in a ViewPager with dot indicators and a button whose colour,
 * background and label follow the current page. A background ConductThread posts message 3 to the
 * handler every 1.5 seconds, and setPage then moves one page forward unless a finger is on the
 * pager, ending the loop once lastPage has reached 2. On the last page the button either closes
 * the screen, when the launch type is 1, or runs Cmd01 with the stored user and this handler and
 * shows a dialog; the handler's cases 0 to 2 dismiss that dialog and either toast msg.obj or
 * finish. Back exits the app only while SettingDAO reports no registration.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.adapter.MyPagerAdapter;
import com.talledex.zjjk.cmd.impl.Cmd01;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.vo.UserVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**************************************************

 *

 * 用法讲解

 **************************************************/

public class ConductPageForm extends Activity {

	private ViewPager viewPager;
	private List<View> list;
	private ImageView imageView;
	private ImageView imageView2;
	private ImageView imageView3;
	/**
	 * Indicator dots indexed like the pages; initimage fills it from the three ImageViews, so it
	 * must run after they are found, and it must keep the same length as list because showIndexImg
	 * indexes it up to list.size().
	 */
	private ImageView image[];
	private TextView text_submit;

	/**
	 * The auto-advance loop in ConductThread runs while this is true; setPage clears it once the
	 * last page has been reached, and onDestroy when the screen closes.
	 */
	private volatile boolean isOperation = true;

	/**
	 * Page index last set by setPage; being static, it is reset to 0 in onCreate and onRestart.
	 * When it equals 2, the next tick stops the auto-advance loop instead of moving further.
	 */
	private static int lastPage = 0;
	/**
	 * Set to -1 while a finger is down or moving and back to 0 on release or cancel; setPage skips
	 * auto-advance unless it is 0.
	 */
	private int touchState = 0;

	// 定义Calendar类
	private java.util.Calendar calendar;

	/**
	 * Created on the first submit in doClick and reused after that; handler cases 0 to 2 dismiss
	 * it only when it is not null.
	 */
	private MyDialog myDialog = null;

	/**
	 * Read from the launch intent extra "type", defaulting to 0; the value 1 makes the last-page
	 * button close the screen instead of running Cmd01.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.conduct_page);

		type = getIntent().getIntExtra("type", 0);

		imageView = (ImageView) findViewById(R.id.conduct_image1);
		imageView2 = (ImageView) findViewById(R.id.conduct_image2);
		imageView3 = (ImageView) findViewById(R.id.conduct_image3);
		text_submit = (TextView) findViewById(R.id.conduct_text);

		viewPager = (ViewPager) findViewById(R.id.conduct_viewPager);

		// initList must run before the adapter is built and before any showIndexImg call, since
		// both the adapter and the dot logic read list.
		initimage();
		initList();
		lastPage = 0;

		calendar = Calendar.getInstance();

		MyPagerAdapter adapter = new MyPagerAdapter(list);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				showIndexImg(arg0);

				// Pages 1 and 2 each record their own action code on the shared thread pool,
				// keeping the save off the UI thread; page 0 records nothing.
				if (arg0 == 1) {
					// 记录用户引导页面行为
					ThreadPool.getDefaultThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							ActionCodeDAO.getinstance().saveActionCode("引导页2");
						}
					});
				} else if (arg0 == 2) {
					// 记录用户引导页面行为
					ThreadPool.getDefaultThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							ActionCodeDAO.getinstance().saveActionCode("引导页3");
						}
					});
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchState = -1;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					touchState = -1;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					touchState = 0;
				}

				// Returning false leaves the event to the ViewPager so swiping still works; this
				// listener only tracks touchState.
				return false;
			}

		});

		// Started once per onCreate; it leaves its loop on the first check after isOperation
		// becomes false.
		Thread thread = new ConductThread();
		thread.start();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		lastPage = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 翻页线程随界面结束
		isOperation = false;
	}

	/**
	 * Runs on the main thread and receives Cmd01 results as messages 0 to 2 and the auto-advance
	 * tick as message 3.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cases 0 and 2 behave the same way: show the message text and re-enable the button
			// that doClick disabled.
			case 0:
				if (myDialog != null) {
					myDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				text_submit.setEnabled(true);
				break;

			case 1:
				if (myDialog != null) {
					myDialog.dismiss();
				}

				// The current date is formatted by AppUtil.formatDate2 and parsed to a long, then
				// compared with the fixed bounds below, inclusive at both ends; only inside them
				// is EventForm opened before this screen closes.
				long nowDate = Long.parseLong(AppUtil.formatDate2(new Date()));

				boolean isShow = false;
				
				// 20150305 --- 20150331
				if (nowDate <= 20150331L && nowDate >= 20150305L) {
					isShow = true;
				}

				// The registration broadcast is sent whether or not EventForm is opened.
				ActionUtil.sendBroadcast(ActionUtil.ACTION_REGISTER_OK);

				if (isShow) {
					Intent i = new Intent(ConductPageForm.this, EventForm.class);
					startActivity(i);
				}

				ConductPageForm.this.finish();
				break;
			case 2:
				if (myDialog != null) {
					myDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				text_submit.setEnabled(true);
				break;

			case 3:
				int index = viewPager.getCurrentItem();
				setPage(index);

				break;
			default:
				break;
			}
		}

	};

	/**
	 * Advances only while touchState is 0. Trace from page 0: a tick moves to item 1 and lastPage
	 * 1, the next to item 2 and lastPage 2, and the one after that clears isOperation. If the user
	 * has swiped to page 2 first, index + 1 is 3: ViewPager stays on page 2, showIndexImg ignores
	 * 3, lastPage becomes 2, and the loop stops on the following tick.
	 */
	private void setPage(int index) {
		if (touchState == 0) {
			if (lastPage == 2) {
				isOperation = false;
			} else {
				viewPager.setCurrentItem(index + 1);
				showIndexImg(index + 1);
				lastPage = viewPager.getCurrentItem();
			}
		}
	}

	private void initimage() {
		image = new ImageView[3];
		image[0] = imageView;
		image[1] = imageView2;
		image[2] = imageView3;
	}

	private void initList() {
		list = new ArrayList<View>();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list.add(inflater.inflate(R.layout.conduct_page_item_1, null, false));
		list.add(inflater.inflate(R.layout.conduct_page_item_2, null, false));
		list.add(inflater.inflate(R.layout.conduct_page_item_3, null, false));

	}

	/**
	 * Sets every dot to the down image, then the one at index to the up image, then styles the
	 * button for that page. Indexes at or past list.size() change nothing, which covers setPage
	 * passing 3 from the last page.
	 */
	private void showIndexImg(int index) {
		// 遍历图片界面索引
		int size = list.size();
		if (index < size) {
			for (int i = 0; i < size; i++) {
				image[i].setImageResource(R.drawable.conduct_page_yuan_down);
				if (i == index) {
					image[i].setImageResource(R.drawable.conduct_page_yuan_up);
				}
			}

			// Pages 0 and 1 share the next-page label; page 2 gets a different label, matching
			// doClick, which submits only on page 2.
			switch (index) {
			case 0:
				text_submit.setTextColor(this.getResources().getColor(R.color.conduct_text_color_1));
				text_submit.setBackgroundResource(R.drawable.conduct_page_ye_anniu1);
				text_submit.setText("下一页");
				break;
			case 1:
				text_submit.setTextColor(this.getResources().getColor(R.color.conduct_text_color_2));
				text_submit.setBackgroundResource(R.drawable.conduct_page_ye_anniu2);
				text_submit.setText("下一页");
				break;
			case 2:
				text_submit.setTextColor(this.getResources().getColor(R.color.conduct_text_color_3));
				text_submit.setBackgroundResource(R.drawable.conduct_page_ye_anniu3);
				text_submit.setText("立即体验");
				break;
			default:
				break;
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isStop = false;
		// Back is consumed only while the user is unregistered: it broadcasts the app-exit action
		// and finishes. In every other case the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 还没有注册-----退出系统
			if (SettingDAO.isNotRegisted()) {
				ActionUtil.sendBroadcast(ActionUtil.ACTION_APP_EXIT);
				this.finish();
				isStop = true;
			}
		}

		if (isStop) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/***
	 * 线程处理翻页
	 */
	class ConductThread extends Thread {
		@Override
		public void run() {
			// Sleeps 1.5 seconds and then posts tick 3; an interrupt is only logged, so the loop
			// goes on until isOperation is false.
			while (isOperation) {
				try {
					sleep(1500);
					handler.sendEmptyMessage(3);
				} catch (InterruptedException e) {
					Log.e("xs", "xs" + Log.getStackTraceString(e));
				}
			}
			super.run();
		}
	}

	/**
	 * Reacts only to conduct_text. Before the last page it turns one page by hand. On page 2 with
	 * type 1 it just closes. Otherwise it disables the button against repeat taps, starts Cmd01
	 * with the stored UserVo and this handler, and shows the shared dialog until a handler message
	 * dismisses it.
	 */
	public void doClick(View v) {
		if (v.getId() == R.id.conduct_text) {
			int index = viewPager.getCurrentItem();
			if (index == 2) {
				if (type == 1) {
					this.finish();
				} else {
					text_submit.setEnabled(false);

					UserVo uvo = UserDAO.getUserVo();

					// 初始化应用更新数据
					Cmd01.execute(uvo, this.handler);

					// 初始化对话框
					if (myDialog == null) {
						myDialog = ActivityUtils.showRefreshDialog(this);
					}

					myDialog.show();
				}
			} else {
				viewPager.setCurrentItem(index + 1);
				showIndexImg(index + 1);
			}
		}
	}
}
