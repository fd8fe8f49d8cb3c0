/*
 * Shows today's totals from SportResultDAO and shares a screenshot of the home screen. onCreate
 * deletes any old image and broadcasts a screenshot request. Each share button first checks that
 * the new file exists, then sends it either through TenXun_Auth or, when the messaging client is
 * present, as a decoded bitmap through WXShare.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.talledex.zjjk.calculator.YHKY_Util;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.sunshine.txqq.TenXun_Auth;
import com.talledex.zjjk.sunshine.wxapi.WXShare;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.SportResultVo;

import java.io.File;

/**
 * 分享今天的运动结果：显示步数、最长持续时间和星星数；分享首页截图（MainForm 收到 150 后保存为
 * IMAGE_PATH/screenShoot.png）到微信好友、朋友圈或腾讯微博。
 */
public class ShareForm extends Activity implements OnClickListener {
	/** 腾讯微博 AppKey / AppSecret（占位，需换成申请到的值） */
	private static final long TX_APP_KEY = 0L;
	private static final String TX_APP_SECRET = "YOUR_TX_APP_SECRET";

	/**
	 * Fixed path of the screenshot file; it is shared by onCreate, which deletes the old file, and
	 * onClick, which checks for the new one.
	 */
	private String shotPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.share_form);

		SportResultVo vo = SportResultDAO.getVo();
		((TextView) findViewById(R.id.step_text)).setText(vo.totalStepCount + "步");
		// maxEffectTime 以2分钟为单位
		((TextView) findViewById(R.id.share_text2)).setText(YHKY_Util
				.getTimeStringFromMinute(vo.maxEffectTime * 2));
		// Whole star counts drop the decimal part: 3.0 shows as "3", while 2.5 stays "2.5".
		String stars = vo.stars == (int) vo.stars ? "" + (int) vo.stars : "" + vo.stars;
		((TextView) findViewById(R.id.share_text3)).setText(stars + "颗星");

		findViewById(R.id.shaer_weixin_img).setOnClickListener(this);
		findViewById(R.id.shaer_penyouquan_img).setOnClickListener(this);
		findViewById(R.id.shaer_qq_img).setOnClickListener(this);

		// 删掉旧截图，再让首页重新截图
		shotPath = AppUtil.IMAGE_PATH + "screenShoot.png";
		// The old file is deleted first so an existing file can only mean a new screenshot. delete
		// returns false without error when nothing is there.
		new File(shotPath).delete();
		ActionUtil.sendBroadcast(ActionUtil.ACTION_SCREENSHOT);
	}

	@Override
	public void onClick(View v) {
		// The screenshot arrives asynchronously after the broadcast, so a tap before it is
		// written, or after a failed capture, ends here with a toast.
		if (!new File(shotPath).exists()) {
			AppUtil.toast("截图失败，无法分享");
			return;
		}
		// The weibo button skips the client check below, because TenXun_Auth handles authorization
		// and sharing itself.
		if (v.getId() == R.id.shaer_qq_img) {
			new TenXun_Auth(this).auth(TX_APP_KEY, TX_APP_SECRET, shotPath);
			return;
		}
		WXShare wxShare = new WXShare(this);
		// Both remaining buttons need the messaging client. Every button other than the friends
		// button is treated as the timeline.
		if (!wxShare.estimateWinXin()) {
			AppUtil.toast("请在手机上安装微信客户端!");
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(shotPath);
		// 0 微信好友，1 朋友圈
		wxShare.weixinShare(bitmap, v.getId() == R.id.shaer_weixin_img ? 0 : 1);
	}

	public void onBackImg(View v) {
		this.finish();
	}
}
