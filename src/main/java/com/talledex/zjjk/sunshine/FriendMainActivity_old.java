/*
 * Shows a friend ranking as pages of six avatar slots that the user moves through by swiping up
 * and down, with a star popup for each friend. onCreate and the handler call init, which loads the
 * ranking plus the user's own entry, sorts it by rank and fills the slots from rank mark onward.
 * onFling pages forward through setLastTexts or back through setNextTexts. Each slot is drawn
 * once, captured to a bitmap, scaled for its position and set as its own background, and its live
 * children are then hidden. The static mark and the rank text in each slot hold the paging state,
 * and list index rank-1 is taken as the entry for that rank.
 */
package com.talledex.zjjk.sunshine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.cmd.impl.Cmd11;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.AsyncImageUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.view.CircleImageView;
import com.talledex.zjjk.vo.FriendVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendMainActivity_old extends Activity implements GestureDetector.OnGestureListener {

	private View 	  layout;      			//第一个头像
	private CircleImageView imageView;
	private TextView  textView;
	/**
	 * Inner layout of each slot; initializeLayout sets its background by sex, and it is visible
	 * only while the slot is being captured.
	 */
	private View  myLayout,myLayout2,myLayout3,myLayout4,myLayout5,myLayout6;

	private View 	  layout2;     			//第二个头像
	private CircleImageView imageView2;
	private TextView  textView2;

	private View 	  layout3;				//第三个头像
	private CircleImageView imageView3;
	private TextView  textView3;

	private View 	  layout4;				//第四个头像
	private CircleImageView imageView4;
	private TextView  textView4;

	private View 	  layout5;				//第五个头像
	private CircleImageView imageView5;
	private TextView  textView5;

	private View 	  layout6;				//第六个头像
	private CircleImageView imageView6;
	private TextView  textView6;

	private View      myActivityLayout;

	private List<FriendVo> list;			//好友排名List

	/**
	 * Read from the display density in init; zoomLayoutBitmap multiplies every slot factor by it.
	 */
	private float 	  scale;				//根据屏幕大小缩放

	private GestureDetector gd;				//手势监听器

	private Animation sport_history_top_out,sport_history_bottom_out;			//动画对象
	private Animation sport_history_top_in,sport_history_bottom_in;

	private MyDialog myDialog;

	/**
	 * Static, so it is shared across instances, and onCreate resets it to 1. After a page is
	 * filled it holds the rank after the last one shown, e.g. 7 after ranks 1..6. The handler and
	 * inRefresh set it to the first shown rank for a moment.
	 */
	private static int mark ; 						//当前排名位置
	private AsyncImageUtil imageUtil;

	private PopupWindow popupWindow;

	/**
	 * Head bitmaps keyed by head image URL; being static, it outlives the activity, and this class
	 * only adds to it.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	/**
	 * Reacts to replies from Cmd11. Values 1 and 2 rebuild the page, and 1 also closes the refresh
	 * dialog. Any other value toasts the bundle's "message" text and closes the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// mark is set back to the rank in the first slot so that init refills the same
				// page rather than the next one. For example, slots 7..12 leave mark at 13, and
				// this sets it back to 7.
				if(textView!=null){
					mark = new Integer(textView.getText().toString());
				}
				init();
				if (myDialog!=null){
					myDialog.dismiss();
				}
			}else if(msg.what==2){
				if(textView!=null){
					mark = new Integer(textView.getText().toString());
				}
				init();
			}else{
				AppUtil.toast(msg.getData().getString("message"));
				if (myDialog!=null){
					myDialog.dismiss();
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉 title
		setContentView(R.layout.friend_main_old);
		// This activity is the gesture listener, so its onFling drives the paging.
		gd=new GestureDetector(this);

		// mark is static, so it has to be reset here for paging to start from rank 1 on every
		// creation.
		mark = 1;
		initializeView();
	}

	private void initializeView() {
		layout 		= findViewById(R.id.photoLayout );
		layout2 	= findViewById(R.id.photoLayout2);
		layout3 	= findViewById(R.id.photoLayout3);
		layout4 	= findViewById(R.id.photoLayout4);
		layout5 	= findViewById(R.id.photoLayout5);
		layout6 	= findViewById(R.id.photoLayout6);
		myActivityLayout = findViewById(R.id.friend_team_content);
		myLayout = findViewById(R.id.myphotoLayout);
		myLayout2 = findViewById(R.id.myphotoLayout2);
		myLayout3 = findViewById(R.id.myphotoLayout3);
		myLayout4 = findViewById(R.id.myphotoLayout4);
		myLayout5 = findViewById(R.id.myphotoLayout5);
		myLayout6 = findViewById(R.id.myphotoLayout6);

		imageView 	=(CircleImageView) findViewById(R.id.friends_list_first_photoImg);
		imageView2 	=(CircleImageView) findViewById(R.id.friends_list_second_photoImg);
		imageView3 	=(CircleImageView) findViewById(R.id.friends_list_thirdly_photoImg);
		imageView4 	=(CircleImageView) findViewById(R.id.friends_list_fourthly_photoImg);
		imageView5 	=(CircleImageView) findViewById(R.id.friends_list_fifth_photoImg);
		imageView6 	=(CircleImageView) findViewById(R.id.friends_list_sixth_photoImg);

		textView 	= (TextView) findViewById(R.id.friends_list_first_text);
		textView2 	= (TextView) findViewById(R.id.friends_list_second_text);
		textView3 	= (TextView) findViewById(R.id.friends_list_thirdly_text);
		textView4 	= (TextView) findViewById(R.id.friends_list_fourthly_text);
		textView5 	= (TextView) findViewById(R.id.friends_list_fifth_text);
		textView6 	= (TextView) findViewById(R.id.friends_list_sixth_text);

		sport_history_bottom_in = AnimationUtils.loadAnimation(this, R.anim.sport_history_bottom_in);
		sport_history_bottom_out = AnimationUtils.loadAnimation(this, R.anim.sport_history_bottom_out);

		sport_history_top_in = AnimationUtils.loadAnimation(this, R.anim.sport_history_top_in);
		sport_history_top_out = AnimationUtils.loadAnimation(this, R.anim.sport_history_top_out);



		sport_history_bottom_in.setDuration(300);
		sport_history_bottom_out.setDuration(300);

		sport_history_top_in.setDuration(300);
		sport_history_top_out.setDuration(300);
		// The dialog is closed later by setLastTexts or by the handler.
		if (myDialog==null){
			myDialog = ActivityUtils.showRefreshDialog(this);// 开启刷新动画
		}
		myDialog.show();
		// Replies come back through handler. init also runs straight away with the ranking
		// FriendDAO returns at this point.
		Cmd11.execute(handler,21);
		Cmd11.execute(handler,1);
		init();
	}
	/*
	 * 初始化
	 */
	private void init() {
		// The list and the slot table are both rebuilt before any slot is filled, because
		// setLastTexts reads both of them.
		dataAcquisition();
		initializeList();
		// scale must be set before setLastTexts, because zoomLayoutBitmap scales each slot capture
		// by it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		scale = dm.density;

		// The page starts at rank mark, so only the entries from mark on fill it.
		if(list!=null&&list.size()-mark+1>=6){

			setLastTexts(6);
		}else if(list!=null&&list.size()-mark+1>0){
			setLastTexts(list.size()-mark+1);
		}

		// Listeners are attached even when the list is null or no entry is left to show.
		onClickLayout();
	}
    
	/*
	 * 数据采集显示
	 */
	private void dataAcquisition() {
		list = FriendDAO.getInstance().getFriendRanking();//好友排名

		// With no ranking, nothing is added or sorted and list stays null; init checks for that
		// before filling slots.
		if(list==null){return;}//无数据;

		// The user's own entry is built from stored settings. If the rank or sex setting does not
		// parse as an integer, the exception skips the add, and an empty stored nickname falls
		// back to the user record's name.
		try{
			FriendVo vo = new FriendVo();
			vo.rank = new Integer(BaseDAO.getSettingString("vo.rank",""));
			vo.stars = BaseDAO.getSettingString("vo.stars","");
			vo.nickName = BaseDAO.getSettingString("vo.nickName","");
			if(vo.nickName==null||"".equals(vo.nickName)){
				vo.nickName = UserDAO.getUserVo().nickName;
			}
			vo.sex =new Integer(BaseDAO.getSettingString("vo.sex", ""));
			vo.headimgurl = BaseDAO.getSettingString("vo.headimgurl","");
			vo.headName = BaseDAO.getSettingString("vo.headName","");
			// A stored rank of 0 keeps the entry out of the list.
			if(vo.rank!=0){
				list.add(vo);
			}
		}catch(Exception e){
			Log.e("!!!!", "xs"+Log.getStackTraceString(e));
		}

		sort(list);      //从小到大排;

	}

	/**
	 * Sorts in place by ascending rank, so index 0 holds rank 1 when the ranks run 1, 2, 3 without
	 * gaps.
	 */
	private static void sort(List<FriendVo> data) {
		Collections.sort(data, new Comparator<FriendVo>() {
			@Override
			public int compare(FriendVo vo1, FriendVo vo2) {
				Integer a = vo1.rank;
				Integer b = vo2.rank;
				return a.compareTo(b);
			}
		});
	}

	/*
	 * 点击事件
	 */
	private void onClickLayout() {
		// Each slot gets its own listener instance, and FriendsOnClickListener tells the slots
		// apart by view id.
		layout.setOnClickListener(new FriendsOnClickListener());
		layout2.setOnClickListener(new FriendsOnClickListener());
		layout3.setOnClickListener(new FriendsOnClickListener());
		layout4.setOnClickListener(new FriendsOnClickListener());
		layout5.setOnClickListener(new FriendsOnClickListener());
		layout6.setOnClickListener(new FriendsOnClickListener());
	}

	/*
	 * 初始化集合
	 */
	private void initializeList() {
		// Index j in listView is slot j, in the order photoLayout to photoLayout6. Each map holds
		// the slot's four views under fixed keys that the fill loops read.
		listView = new ArrayList<Map<String, View>>();
		Map<String, View> map = new HashMap<String, View>();

		map.put("layout"  , layout);
		map.put("myLayout",myLayout);
		map.put("imageView", imageView);
		map.put("textView", textView);
		listView.add(map);

		map = new HashMap<String, View>();
		map.put("layout"  , layout2);
		map.put("myLayout",myLayout2);
		map.put("imageView", imageView2);
		map.put("textView", textView2);
		listView.add(map);

		map = new HashMap<String, View>();
		map.put("layout"  , layout3);
		map.put("myLayout",myLayout3);
		map.put("imageView", imageView3);
		map.put("textView", textView3);
		listView.add(map);

		map = new HashMap<String, View>();
		map.put("layout"  , layout4);
		map.put("myLayout",myLayout4);
		map.put("imageView", imageView4);
		map.put("textView", textView4);
		listView.add(map);

		map = new HashMap<String, View>();
		map.put("layout"  , layout5);
		map.put("myLayout",myLayout5);
		map.put("imageView", imageView5);
		map.put("textView", textView5);
		listView.add(map);

		map = new HashMap<String, View>();
		map.put("layout"  , layout6);
		map.put("myLayout",myLayout6);
		map.put("imageView", imageView6);
		map.put("textView", textView6);
		listView.add(map);
	}

	private List<Map<String,View>> listView;			//存放头像组是集合--方便循环操作

	/*
	 * 初始化头像显示位置，截图后作为背景
	 */
	@SuppressLint("NewApi")
	private void initializeLayout(View layout,View  myLayout, ImageView imageView,TextView textView,int key,int sex) {

		// The old snapshot background is cleared first so that the new capture does not include
		// it.
		layout.setBackgroundColor(getResources().getColor(R.color.transparent));

		// Sex 1 and 2 pick the frame drawable; any other value keeps the frame the slot already
		// had.
		if(sex==1){
			myLayout.setBackgroundResource(R.drawable.friends_list_man);
		}else if(sex==2){
			myLayout.setBackgroundResource(R.drawable.friends_list_woman);
		}
		// The children are shown only for the capture and hidden once the scaled snapshot becomes
		// the background. Later changes to the image view therefore stay invisible until the slot
		// is captured again.
		imageView.setVisibility(View.VISIBLE);
		myLayout.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		Bitmap mBitmap = screenCapture(layout);
		Bitmap mBitmap2 = zoomLayoutBitmap(mBitmap,key);
		imageView.setVisibility(View.GONE);
		myLayout.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		
		layout.setBackgroundDrawable(new BitmapDrawable(mBitmap2));
	}
	private void setImageBackground(String headname,String headURL,ImageView imageView){
		
		// The placeholder is set first, so the slot keeps it when no head image is found.
		BitmapFactory mBitmapFactory = new BitmapFactory();
		Bitmap mBitmap = mBitmapFactory.decodeResource(getResources(), R.drawable.sun_menu_photo_bg); 
		zoomImageBitmap(imageView,mBitmap);
		Bitmap bitmap = null;
		// The head image is looked up in the memory cache by URL first, then in the saved file
		// under head/ by headname, then by a download.
		if(headURL!=null&&!"".equals(headURL)){
			bitmap = imagesCache.get(headURL);
		}
		if(bitmap == null){
			File file=new File(AppUtil.IMAGE_PATH+"head/",headname);
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if(bitmap != null){
				zoomImageBitmap(imageView,bitmap);
				// A file hit is stored under its URL so that the next call skips the file read.
				imagesCache.put(headURL, bitmap);
			}else if(headURL!=null&&!"".equals(headURL)){
				if (imageUtil == null) {
					imageUtil = new AsyncImageUtil();
				}
				// The tag holds the URL while the download is pending, and the callback clears it.
				imageView.setTag(headURL);
				imageUtil.imageUrl(headURL,imageView,imagesCache,headname,new AsyncImageUtil.ImageUrlBitmap() {
					@Override
					public void setImageBitmap(final Bitmap bitmap,
							final ImageView imageView,final String url) {

						imageView.setTag("");
						// The callback ignores the bitmap it receives and re-renders the page
						// instead. The slot shows only its captured snapshot, so an image set on
						// the hidden view would not appear.
						inRefresh();    
					}
				});
			}
		}else{
			zoomImageBitmap(imageView,bitmap);
		}
	}
	 /*
     * 刷新
     */
    public void inRefresh() {
    	// Redraws the current page. mark holds the rank after the last one shown, so the ranks
    	// from the first slot's rank up to mark-1 go into slots 0 onward. For example, a page
    	// showing 13..15 with mark 16 redraws three slots, and mark is then restored to 16.
    	int mark2 = mark;
    	mark    = new	Integer(textView.getText().toString());
    	Map<?, ?>  map;
		View layout;
		View myLayout;
		ImageView imageView;
		TextView  textView;
		FriendVo  vo ;
		
    	for(int i=mark;i<mark2;i++){
    		
    		map  	   = listView.get(i-mark);
			layout     = (View) 	  map.get("layout");
			myLayout = (View) 	  map.get("myLayout");
			imageView  = (ImageView) map.get("imageView");
			textView   = (TextView)  map.get("textView");
			layout.setVisibility(View.VISIBLE);
			vo = list.get(i-1);

			textView.setText(""+i);
			this.setImageBackground(vo.headName,vo.headimgurl,imageView);

			initializeLayout(layout,myLayout,imageView,textView,i-mark,vo.sex);
		}
    	mark = mark2;
    }

	/*
	 * 截屏
	 */
	private Bitmap screenCapture(View layout) {
		// Unspecified measure specs give the view its natural size, and laying it out at 0,0 gives
		// the drawing cache that size.
		layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
		layout.buildDrawingCache();
		Bitmap bitmap = layout.getDrawingCache();
		return bitmap;
	}

	/*
	 * 按头像位置缩放截图
	 */
	private Bitmap zoomLayoutBitmap(Bitmap bitmap,int key) {


		Matrix matrix;
		Bitmap newbm = null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each slot has its own shrink factor, multiplied by the density. For example, at density
		// 2, slot 1 turns a 100×80 capture into 180×144. A key outside 0..5 leaves newbm null.
		switch (key) {
		case 0:
			matrix = new Matrix();
			matrix.postScale(1*scale, 1*scale);
			newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			break;
		case 1:
			matrix = new Matrix();
			matrix.postScale(0.9f*scale, 0.9f*scale);
			newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			break;
		case 2:
			matrix = new Matrix();
			matrix.postScale(0.85f*scale, 0.81f*scale);
			newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			break;
		case 3:
			matrix = new Matrix();
			matrix.postScale(0.7f*scale, 0.7f*scale);
			newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			break;
		case 4:
			matrix = new Matrix();
			matrix.postScale(0.65f*scale, 0.61f*scale);
			newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			break;
		case 5:
			matrix = new Matrix();
			matrix.postScale(0.49f*scale, 0.51f*scale);
			newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			break;
		}
		return newbm;
	}
	private void zoomImageBitmap(ImageView imageView,Bitmap bitmap){
		Matrix matrix;
		Bitmap newbm = null;
		int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    // Both sides use the same height dimension, so every image is stretched to a square. For
	    // example, a 200×100 bitmap with a 60 px dimension gets factors 0.3 and 0.6 and becomes
	    // 60×60.
	    float newWidth = getResources().getDimension(R.dimen.friends_list_image_height);
	    float newHeight =getResources().getDimension(R.dimen.friends_list_image_height);
	    float scaleWidth = newWidth/width;
	    float scaleHeight = newHeight/height;
	    matrix = new Matrix();
		matrix.postScale(scaleWidth,scaleHeight);
		newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		imageView.setImageBitmap(newbm);
	}
	/*
	 * 头像组显示内容初始化
	 */
	private void setLastTexts( int length) {		//显示后六个
		int j;
		Map<?, ?>  map;
		View layout;
		View myLayout;
		ImageView imageView;
		TextView  textView;
		FriendVo  vo ;
		// Slot j takes rank mark and then mark advances, so after the loop mark is the rank after
		// the last one shown. For example, 15 entries with mark 13 and length 3 fill slots 0..2
		// with ranks 13..15 and leave mark at 16.
		for(j = 0 ; j<length ;j++){
			map  	   = listView.get(j);
			layout     = (View) 	  map.get("layout");
			myLayout	= (View) 	map.get("myLayout");
			imageView  = (ImageView) map.get("imageView");
			textView   = (TextView)  map.get("textView");
			layout.setVisibility(View.VISIBLE);
			vo = list.get(mark-1);
			
			textView.setText(""+mark);
			setImageBackground(vo.headName,vo.headimgurl,imageView);
			
			initializeLayout(layout,myLayout,imageView,textView,j,vo.sex);
			mark ++;
		}
		// Slots past the last entry are hidden, together with their children.
		if(length<6){
			for(j=5;j>=length;j--){
				map  	   = listView.get(j);
				layout     = (View) 	  map.get("layout");
				myLayout = (View) 	  map.get("myLayout");
				imageView  = (ImageView) map.get("imageView");
				textView   = (TextView)  map.get("textView");
				imageView.setVisibility(View.GONE);			//没有数据隐藏
				myLayout.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
			}
		}
		// The refresh dialog closes each time a page is filled.
		if (myDialog!=null){
			myDialog.dismiss();	
		}
	}

	private void setNextTexts(int length){

		// The page before the one whose first slot shows rank f holds ranks f-6..f-1, whatever
		// the length of the page shown. The slots are filled from index length down to 0 with
		// descending ranks from f-1, and mark ends at f, the rank after that page.
		mark = ranking((String) textView.getText()) - 1;

		int mark2 = mark + 1;

		Map<?, ?>  map;
		View layout;
		View myLayout;
		ImageView imageView;
		TextView  textView;
		FriendVo  vo ;

		// When the first slot shows rank 2 or less, mark is at most 1, no slot changes and mark
		// still ends at f. Slots hidden by a short page become visible again here, because each
		// filled slot's layout is set visible.
		if(mark>1){				//还有数据显示
			for(int j = length; j>=0 ;j--){
				map  	   = listView.get(j);
				layout     = (View) 	  	map.get("layout");
				myLayout = (View) 	  	map.get("myLayout");
				imageView  = (ImageView)  	map.get("imageView");
				textView   = (TextView)  	map.get("textView");
				layout.setVisibility(View.VISIBLE);

				vo = list.get(mark-1);

				textView.setText(""+mark);
				setImageBackground(vo.headName,vo.headimgurl,imageView);

				initializeLayout(layout,myLayout,imageView,textView,j,vo.sex);
				mark--;
			}
		}
		mark = mark2;
	}

	/*
	 * 手往上滑加载后6个
	 */
	private void lastFrom(int length){
		// mark is one past the last shown rank, so setLastTexts continues with the next page.
		myActivityLayout.startAnimation(sport_history_bottom_out);
		myActivityLayout.startAnimation(sport_history_top_in);
		setLastTexts(length);
	}

	/*
	 * 手往下滑,前6个
	 */
	private void nextFrom(){

		myActivityLayout.startAnimation(sport_history_top_out);
		myActivityLayout.startAnimation(sport_history_bottom_in);

		// 5 is the last slot index, so all six slots are filled, from slot 5 down to slot 0.
		setNextTexts(5);
	}
	/**
	 * 获取排名
	 * @param  text
	 * @return Integer
	 */
	@SuppressLint("UseValueOf")
	private Integer ranking(String text) {
		// Text that fails to parse gives 0, and onFling does not page back from 0.
		Integer ranking =0;
		try {
			ranking = new Integer(text);
		} catch (Exception e) {
			Log.e("xs", "xs"+Log.getStackTraceString(e));
		}
		return ranking;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Every listener callback here returns false, so the detector never reports an event as
		// handled. Every event therefore still reaches the views, including the slot clicks, and
		// the detector only watches for flings.
		if (gd != null && gd.onTouchEvent(ev))// 手势已处理则消费该事件
			return true;
		else
			return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumed are reported as handled here.
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		
		if(e1.getY()-e2.getY()>10){
			// j counts the entries from rank mark on. For example, 20 entries with mark 13 give j =
			// 8, and lastFrom(6) shows ranks 13..18. An upward swipe must cover more than 10 px.
			int i = list.size();
			int j = i-mark+1;
			// When j is 0 or less, every entry from mark on has been shown, and the swipe does
			// nothing.
			if(j>=6){
				lastFrom(6);
			}else if(j>0 && j<6){
				lastFrom(j);
			}
		
		}else if(e1.getY()-e2.getY()<-10){
			// A downward swipe of more than 10 px pages back only while the first slot shows a
			// rank above 1.
			String  text = (String)textView.getText();
			if(ranking(text)>1){
				nextFrom();
			}
		}

		return false;
	}
	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {

		return false;
	}
	/**
	 * PopupWindow
	 */
	private void showPopUp(View v,double stars,String name) {
		// A call made while the popup is open closes it and shows nothing, so taps toggle the
		// popup.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			return;
		}else{
			ThreadPool.getDefaultThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					// The action code is saved on the thread pool, off the main thread.
					ActionCodeDAO.getinstance().saveActionCode("好友详情");
				}
			});
			LayoutInflater layoutInflater = getLayoutInflater();
			View view = layoutInflater.inflate(R.layout.friendspopwindow_item, null);

			view.setBackgroundResource(R.drawable.friends_list_dialog);
			TextView  tv = (TextView)view.findViewById(R.id.popwindow_item_text);
			TextView  tv2 = (TextView)view.findViewById(R.id.popwindow_item_text2);
			View  layout = view.findViewById(R.id.popwindow_item_Layout);
			View  layout2 = view.findViewById(R.id.popwindow_item_Layout2);
			ImageView imageView;
			int j=0;
			// Zero stars shows a text line instead of icons, with each "." in it turned into a
			// line break.
			if(stars==0){
				
				String str ="他今天很懒，还.没有走出星运动";
				str = str.replace(".", "\n");
				tv.setText(name+":   ");
				tv2.setVisibility(View.VISIBLE);
				tv2.setText(str);
				
			}else{
				tv.setText(name+":   ");
				// Whole stars fill the first row up to 5 icons and the second row up to 10 in all.
				// A half icon follows the last whole one only when stars has a fraction and is
				// below that row's limit. For example, 7 gives 5 icons then 2, and 12 gives 5 and
				// 5.
				while(stars-j>=1 && j<5){
					imageView = new ImageView(this);
					imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					imageView.setBackgroundResource(R.drawable.friends_list_insist);
					((ViewGroup) layout).addView(imageView);
					j++;
				}
				if(stars<5){
					if(j-stars<1&&j-stars!=0){
						imageView = new ImageView(this);
						imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
						imageView.setBackgroundResource(R.drawable.friends_list_insist_h);		
						((ViewGroup) layout).addView(imageView);
					}
				}else{
					while(stars-j>=1 && j<10){
						imageView = new ImageView(this);
						imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
						imageView.setBackgroundResource(R.drawable.friends_list_insist);
						((ViewGroup) layout2).addView(imageView);
						j++;
					}
					if(stars<10){
						if(j-stars<1&&j-stars!=0){
							imageView = new ImageView(this);
							imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
							imageView.setBackgroundResource(R.drawable.friends_list_insist_h);		
							((ViewGroup) layout2).addView(imageView);
						}
					}
				}
			}
			// The view is measured at its natural size so the popup can be made exactly that big.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
		    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			
			int height = view.getMeasuredHeight();//得到高度
			int width = view.getMeasuredWidth();//得到宽度
			popupWindow = new PopupWindow(view, width, height);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// PopupWindow needs a background for the outside touches enabled above to dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			
			int []location = new int[2];
			v.getLocationOnScreen(location);
			// The popup is centred over v and placed right above it. For example, v at x 100 and
			// 80 wide, with a 200-wide popup, gives x = 100-(100-40) = 40, so both centres are at
			// 140.
			int X = v.getWidth()/2;
			int X2 = view.getMeasuredWidth()/2;
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,location[0]-(X2-X),location[1]-popupWindow.getHeight());
		}
		
	}

	/**
	 * Each case reads the rank text of its own slot, which keeps its text while hidden, and takes
	 * list entry rank-1. It then parses the stars string as a double and truncates it, so "3.7"
	 * gives 3 whole stars, and shows the popup at the slot.
	 */
	class FriendsOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.photoLayout:
				FriendVo vo = list.get(new Integer((String)textView.getText())-1);

				double stars =new Double(vo.stars);
				int fullStars = (int)stars;

				String name = vo.nickName;
				showPopUp(v,fullStars,name);

				break;
			case R.id.photoLayout2:
				FriendVo vo2 = list.get(new Integer((String)textView2.getText())-1);

				double stars2 = new Double(vo2.stars);
				int fullStars2=(int) stars2;

				String name2 = vo2.nickName;

				showPopUp(v,fullStars2,name2);

				break;
			case R.id.photoLayout3:
				FriendVo vo3 = list.get(new Integer((String)textView3.getText())-1);
				double stars3 = new Double(vo3.stars);
				int fullStars3 = (int) stars3;
				String name3 = vo3.nickName;

				showPopUp(v,fullStars3,name3);
				break;
			case R.id.photoLayout4:
				FriendVo vo4 = list.get(new Integer((String)textView4.getText())-1);

				double stars4 = new Double(vo4.stars);
				int fullStars4=(int) stars4;

				String name4 = vo4.nickName;

				showPopUp(v,fullStars4,name4);
				break;
			case R.id.photoLayout5:
				FriendVo vo5 = list.get(new Integer((String)textView5.getText())-1);
				double stars5 = new Double(vo5.stars);
				int fullStars5 =(int)stars5;

				String name5 = vo5.nickName;

				showPopUp(v,fullStars5,name5);
				break;
			case R.id.photoLayout6:
				FriendVo vo6 = list.get(new Integer((String)textView6.getText())-1);

				double stars6 = new Double(vo6.stars);
				int fullStars6 = (int) stars6;

				String name6 = vo6.nickName;

				showPopUp(v,fullStars6,name6);
				break;
			}
		}
	}
}
