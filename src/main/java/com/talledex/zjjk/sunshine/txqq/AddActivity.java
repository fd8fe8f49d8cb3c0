/*
 * Shows a screen for posting text with a picture to Tencent Weibo through its Android SDK.
 * onCreate reads the saved ACCESS_TOKEN; without one it shows a toast and finishes, and otherwise
 * it reads the content and pic_url extras, builds a WeiboAPI from the token and sets the view that
 * initLayout builds in code. That view holds a top bar with cancel and send buttons, a text box
 * with a 140-character counter, and the picture decoded from picPath into bm. Send calls
 * reAddWeibo, which uploads the current text and bm through api.addPic. mCallBack then reports the
 * result and closes the screen unless the token has expired.
 */
package com.talledex.zjjk.sunshine.txqq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.BackGroudSeletor;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.utils.AppUtil;

/**
 * 发布微博页面类
 * 
 */
public class AddActivity extends Activity
{
	private WeiboAPI api;// 调用sdk中相应功能方法都封装在该类中
	private String accessToken;
	/**
	 * Becomes null when the content extra is absent; initLayout checks for that.
	 */
	private String contentStr = "";
	private String picPath = "";
	private EditText content = null;
	private TextView textView_num;
	private LinearLayout layout = null;
	private RelativeLayout galleryLayout = null;
	private ImageView imageView;
	/**
	 * Decoded once in initLayout; the same bitmap is both shown and uploaded.
	 */
	private Bitmap bm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, which is only called after the
		// token check below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		// Screen size as width x height: 720 by 1280 pixels gives "720x1280". It is set before
		// initLayout loads drawables through BackGroudSeletor.
		String pix = displaysMetrics.widthPixels+"x"+displaysMetrics.heightPixels;
		BackGroudSeletor.setPix(pix);
		// 获得授权信息
		accessToken = Util.getSharePersistent(getApplicationContext(),
				"ACCESS_TOKEN");
		// An empty token counts as missing, the same as null.
		if (accessToken != null && !"".equals(accessToken))
		{
			// 获得分享的内容
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			// Extras are optional; without them contentStr and picPath keep their empty-string
			// defaults.
			if (bundle != null)
			{
				// getString returns null for an absent key, so either field can be null after
				// this.
				contentStr = bundle.getString("content");
				picPath = bundle.getString("pic_url");
			}

			// 使用accessToken 初始化微博操作sdk
			AccountModel account = new AccountModel(accessToken);
			api = new WeiboAPI(account);
			this.setContentView(initLayout());
		} else
		{
			Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/**
	 * 初始化内容
	 * 
	 * @return
	 */
	public View initLayout()
	{
		// fill_params is given to both the outer layout and galleryLayout, fill1_warp_params to
		// the top bar, and warp_params to the cancel button.
		RelativeLayout.LayoutParams fill_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams fill1_warp_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams warp_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.layout = new LinearLayout(this);

		this.layout.setLayoutParams(fill_params);
		this.layout.setOrientation(LinearLayout.VERTICAL);
		this.layout
				.setBackgroundDrawable(BackGroudSeletor.getdrawble("readd_bg",getApplication()));

		RelativeLayout cannelLayout = new RelativeLayout(this);
		cannelLayout.setLayoutParams(fill1_warp_params);

		cannelLayout.setBackgroundDrawable(BackGroudSeletor.getdrawble("up_bg2x",getApplication()));
		cannelLayout.setGravity(Gravity.NO_GRAVITY);

		// 取消按钮
		Button returnBtn = new Button(this);
		String[] ids_quexiao = { "quxiao_btn2x", "quxiao_btn_hover" };
		returnBtn.setBackgroundDrawable(BackGroudSeletor
				.createBgByImageIds(ids_quexiao,getApplication()));
		returnBtn.setText("取消");
		// Places the cancel button at the left edge, centred vertically, with padding margins
		// taken from resources.
		warp_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		warp_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		warp_params.topMargin = (int)this.getResources().getDimension(R.dimen.sun_share_padding);
		warp_params.leftMargin = (int)this.getResources().getDimension(R.dimen.sun_share_padding);
		warp_params.bottomMargin = (int)this.getResources().getDimension(R.dimen.sun_share_padding);
		returnBtn.setLayoutParams(warp_params);
		returnBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Cancelling closes the screen without posting and shows a toast.
				finish();
				AppUtil.toast("分享取消");
			}
		});
		cannelLayout.addView(returnBtn);

		// 标题
		TextView title = new TextView(this);
		title.setText("分享");
		title.setTextColor(Color.WHITE);
		title.setTextSize(24);
		RelativeLayout.LayoutParams wrap_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		wrap_params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		title.setLayoutParams(wrap_params);
		cannelLayout.addView(title);

		// 添加按钮
		Button reAddBtn = new Button(this);
		String[] ids_add = { "sent_btn2x", "sent_btn_hover" };
		reAddBtn.setBackgroundDrawable(BackGroudSeletor
				.createBgByImageIds(ids_add,getApplication()));
		reAddBtn.setText("转播");
		RelativeLayout.LayoutParams wrap_params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The send button sits at the right edge, mirroring the cancel button.
		wrap_params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		wrap_params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		wrap_params2.topMargin = (int)this.getResources().getDimension(R.dimen.sun_share_padding);
		wrap_params2.rightMargin = (int)this.getResources().getDimension(R.dimen.sun_share_padding);
		wrap_params2.bottomMargin = (int)this.getResources().getDimension(R.dimen.sun_share_padding);
		reAddBtn.setLayoutParams(wrap_params2);
		reAddBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AddActivity.this.reAddWeibo();
			}
		});
		cannelLayout.addView(reAddBtn);

		// 主体内容
		RelativeLayout reAddLayout = new RelativeLayout(this);
		// Body height comes from a dimension resource; the input box inside it is centred with a
		// fixed width.
		RelativeLayout.LayoutParams readdLayoutLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				(int) getResources().getDimension(R.dimen.sun_share_edit_height));
		reAddLayout.setLayoutParams(readdLayoutLp);

		RelativeLayout contentLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params_content = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.sun_share_edit_width),
				 RelativeLayout.LayoutParams.FILL_PARENT);
		params_content.addRule(RelativeLayout.CENTER_IN_PARENT);
		params_content.topMargin = (int) getResources().getDimension(R.dimen.sun_menu_photo_margin_top);
		contentLayout.setLayoutParams(params_content);
		contentLayout.setBackgroundResource(R.drawable.input_bg);

		textView_num = new TextView(this);// 剩余多少字
		// The counter shows characters left out of 140: a 20-character contentStr shows 120, and a
		// null one shows 140. It is set again below for the topic tag that replaces the text.
		textView_num.setText(contentStr == null ? "140" : String
				.valueOf(140 - contentStr.length()));// 设置默认多少字
		textView_num.setTextColor(Color.parseColor("#999999"));// 设置颜色
		textView_num.setGravity(Gravity.RIGHT);// 设置对齐方式
		textView_num.setTextSize(18);// 设置字体大小
		RelativeLayout.LayoutParams params_space = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_space.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);// 设置居下
		params_space.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);// 设置居右
		params_space.rightMargin = (int)this.getResources().getDimension(R.dimen.sun_share_padding);
		textView_num.setLayoutParams(params_space);
		contentLayout.addView(textView_num);

		content = new EditText(this);
		RelativeLayout.LayoutParams params_weibo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_weibo.addRule(RelativeLayout.CENTER_HORIZONTAL);// 设置水平居中
		params_weibo.addRule(RelativeLayout.ALIGN_PARENT_TOP);// 设置居上
		content.setLayoutParams(params_weibo);
		content.setTextColor(getResources().getColor(R.color.black));
		// Fixed at four lines; longer text scrolls through ScrollingMovementMethod.
		content.setMaxLines(4);
		content.setMinLines(4);
		content.setScrollbarFadingEnabled(true);// 滚动条
		content.setGravity(Gravity.TOP);
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		content.setText(contentStr);
		// Moves the cursor to the end of contentStr, or to 0 when it is null, before the tag text
		// replaces it.
		content.setSelection(contentStr == null ? 0 : contentStr.length());
		content.setBackgroundDrawable(null);
		content.setText("#分享图片#");//加话题
		// The counter now reflects the tag: 140 minus its 6 characters shows 134.
		textView_num.setText(String.valueOf(140 - content.length()));
		content.addTextChangedListener(new TextWatcher()
		{
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				// Keeps the text object handed in here; afterTextChanged tests its length.
				temp = s;
			}

			public void afterTextChanged(Editable s)
			{
				selectionStart = content.getSelectionStart();
				selectionEnd = content.getSelectionEnd();
				// Over 140 characters it warns, deletes from one before the selection start to the
				// selection end, and puts the shortened text back. Otherwise the counter shows
				// what is left, so 100 characters shows 40.
				if (temp.length() > 140)
				{
					Toast t = Toast.makeText(AddActivity.this, "最多可输入140字符",
							Toast.LENGTH_SHORT);
					t.show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					content.setText(s);
					content.setSelection(tempSelection);
				} else
				{
					textView_num.setText(String.valueOf(140 - s.length()));
				}
			}
		});
		contentLayout.addView(content);
		reAddLayout.addView(contentLayout);
		
		galleryLayout = new RelativeLayout(this);
		galleryLayout.setLayoutParams(fill_params);
		
		imageView = new ImageView(this);
		RelativeLayout.LayoutParams iamgeView_params = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.sun_share_image_height),
				(int) getResources().getDimension(R.dimen.sun_share_image_widht));
		iamgeView_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iamgeView_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		iamgeView_params.topMargin = (int) getResources().getDimension(R.dimen.sun_menu_photo_margin_top);
		imageView.setLayoutParams(iamgeView_params);
		
		// decodeFile returns null when the file cannot be decoded, leaving the image empty and bm
		// null.
		bm = BitmapFactory.decodeFile(picPath);
		imageView.setImageBitmap(bm);
		galleryLayout.addView(imageView);
		
		// Children stack vertically in this order: top bar, text box, picture.
		layout.addView(cannelLayout);
		layout.addView(reAddLayout);
		layout.addView(galleryLayout);

		return layout;
	}

	/**
	 * 发布带图片的微博
	 */
	protected void reAddWeibo()
	{
		double longitude = 0.0;
		double latitude = 0.0;
		int syncflag = 0;
		int compatibleflag = 0;
		// The text is read at send time, so edits and the topic tag go out as shown in the box.
		contentStr = content.getText().toString();
		int type = 4;
		// Location, flags and type are fixed as above; the result arrives later in mCallBack, not
		// as a return value.
		api.addPic(getApplicationContext(), contentStr, "json", longitude, latitude,
					bm, syncflag, compatibleflag, mCallBack, null, type);
	}

	// 发布结果回调
	
	private HttpCallback mCallBack = new HttpCallback(){

		@Override
		public void onResult(Object object)
		{
			ModelResult result = (ModelResult)object;
			// An expired token shows the error message and leaves the screen open; any other
			// result shows success or failure and finishes.
			if(result.isExpires()){	
				Toast.makeText(AddActivity.this, result.getError_message(), Toast.LENGTH_SHORT).show();
			}else{
				if(result.isSuccess())
				{
					AppUtil.toast("分享成功");
					finish();
				}else
				{
					AppUtil.toast("分享失败");
					finish();				
				}
			}
		}
		
	};
	
}
