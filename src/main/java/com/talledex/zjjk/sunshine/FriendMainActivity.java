/*
 * Shows a friend ranking. Rows come from the local ranking store plus the user's own entry, which
 * is built from saved settings; they are sorted by rank ascending and shown by MyAdapter with
 * place-coloured photo frames and avatars. onCreate shows a progress dialog, starts two Cmd11
 * requests (21 and 1) and draws the stored data at once. A reply with what 1 or 2 redraws from the
 * store, and any other reply shows its error message. Avatars are looked up in imagesCache by URL,
 * then in a local head file, then loaded through AsyncImageUtil, and otherwise use the default
 * image mBitmap; shown bitmaps are scaled by zoomImageBitmap and recycled in onDestroy.
 */
package com.talledex.zjjk.sunshine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.cmd.impl.Cmd11;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.AsyncImageUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.view.CircleImageView;
import com.talledex.zjjk.vo.FriendVo;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/***
 * @description 阳光活动 --好友排名列表
 * 
 */
public class FriendMainActivity extends Activity {
	private AsyncImageUtil imageUtil;
	private List<FriendVo> list;
	private ListView listView;
	private MyAdapter myAdapter;
	private String anchiveid;// 用户id
	private MyDialog myDialog; 
    private Bitmap mBitmap;
	
	//头像地址与图片的缓存
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	Typeface typeFace;//自定义字体

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除应用程序标题
		setContentView(R.layout.friend_main);
		initializeView();
		// The default avatar is decoded once and scaled to avatar size. It is used for rows that
		// have no cached image, no stored file and no URL.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ranking_default_photo);
		mBitmap = zoomImageBitmap(bitmap);
		bitmap.recycle();
		anchiveid = UserDAO.getBaseInfo().anchiveid;//成功登录的用户
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arial_Bold.ttf");//获取自定义字体
	}

	private void initializeView() {
		if (myDialog == null) {
			myDialog = ActivityUtils.showRefreshDialog(this);
		}
		myDialog.show();
		
		listView = (ListView) findViewById(R.id.lv_ranking);
		// Two requests, with arguments 21 and 1. The progress dialog is hidden by whichever reply
		// arrives first.
		Cmd11.execute(handler, 21);
		Cmd11.execute(handler, 1);
		
		// 开始的状态
		init();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgType = msg.what;
			
			if (myDialog != null) {
				myDialog.dismiss();
			}
			
			// Both 1 and 2 reload from the local store; any other what shows the "message" string
			// from the bundle.
			if (msgType == 1) {
				// 成功
				init();

			} else if (msgType == 2) {
				// 成功
				init();
			} else {
				// 失败
				String text = msg.getData().getString("message");
				AppUtil.toast(text);
			}
		}
	};

	private void init() {
		dataAcquisition();// 数据采集
	}

	private void dataAcquisition() {

		// 数据获取
		list = FriendDAO.getInstance().getFriendRanking();
		// A null ranking leaves the list view as it is.
		if (list == null) {
		} else {

			// 数据采集之后
			try {
				// 申请一个空实体
				FriendVo vo = new FriendVo();
                // 拼装实体类
				vo.anchiveid = anchiveid;
				// The own entry comes from saved settings. An empty saved rank makes new
				// Integer("") throw NumberFormatException, and the catch then skips the own row;
				// rank 0 is skipped as well. Steps and longesttime default to "0".
				vo.rank = new Integer(BaseDAO.getSettingString("vo.rank", ""));// 排名
				vo.stars = BaseDAO.getSettingString("vo.stars", "");
				vo.nickName = BaseDAO.getSettingString("vo.nickName", "");// 参数名称（微信昵称

				vo.steps = Integer.parseInt(BaseDAO.getSettingString("vo.steps", "0"));// 步数
				vo.longesttime = Integer.parseInt(BaseDAO.getSettingString("vo.longesttime", "0"));// 持续时间

				// If the saved nickname is blank, the user profile nickname is used instead.
				vo.nickName = BaseDAO.getSettingString("vo.nickName", "");
				if (vo.nickName == null || "".equals(vo.nickName)) {
					vo.nickName = UserDAO.getUserVo().nickName;
				}
				vo.sex = new Integer(BaseDAO.getSettingString("vo.sex", ""));// 参数值（用户性别
				vo.headimgurl = BaseDAO.getSettingString("vo.headimgurl", "");
				vo.headName = BaseDAO.getSettingString("vo.headName", "");

				// 将个人的数据添加到集合中
				if (vo.rank != 0) {
					list.add(vo);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            
			// Ranks go in ascending order, so 3,1,2 becomes 1,2,3. The place shown is the row
			// position plus one, not vo.rank, and equal ranks keep their order because
			// Collections.sort is stable.
			sort(list);//排序
			
			// The adapter is made once; later loads hand it the new list.
			if (myAdapter == null) {
				myAdapter = new MyAdapter(this, list);
				listView.setAdapter(myAdapter);
			} else {
				// 更新数据
				myAdapter.updateListView(list);
			}

		}
	}

    /*
     * 排序
     */
	private static void sort(List<FriendVo> data) {
		Collections.sort(data, new Comparator<FriendVo>() {
			public int compare(FriendVo vo1, FriendVo vo2) {
				Integer a = vo1.rank;
				Integer b = vo2.rank;
				return a.compareTo(b);

			}
		});
	}

	public class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<FriendVo> list;

		public MyAdapter(Context mContext, List<FriendVo> list) {
			this.mContext = mContext;
			this.list = list;
		}

		public void updateListView(List<FriendVo> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public FriendVo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			FriendVo friendVo = list.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_paiming, null);
				holder.text_continued = (TextView) convertView.findViewById(R.id.text_continued);
				holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
				holder.text_places = (TextView) convertView.findViewById(R.id.text_places);
				holder.text_star_num = (TextView) convertView.findViewById(R.id.text_star_num);
				holder.text_stpes = (TextView) convertView.findViewById(R.id.text_steps);
				holder.text_me = (TextView) convertView.findViewById(R.id.text_me);
				holder.rl_photo = (RelativeLayout) convertView.findViewById(R.id.rl_photo);
				holder.img_photo = (CircleImageView) convertView.findViewById(R.id.img_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            holder.text_places.setTypeface(typeFace);//自定义字体
			int i = position + 1;//表示排名数
			// The first three places get coloured photo frames: sex 1 uses the boy drawables and
			// any other value the girl ones. Place 1 also gets a green row background.
			// A recycled row may carry place 1's background, so it is cleared first.
			convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
			switch (position+1) {
			case 1:
				convertView.setBackgroundColor(getResources().getColor(R.color.ranking_green_alpha));
				
				if (friendVo.sex == 1) {
					holder.rl_photo.setBackground(getResources().getDrawable(R.drawable.redboy));
				} else {
					holder.rl_photo.setBackground(getResources().getDrawable(R.drawable.redgirl));
				}
				
				break;

			case 2:
				if (friendVo.sex == 1) {
					holder.rl_photo.setBackground(getResources().getDrawable(R.drawable.blueboy));
				} else {
					holder.rl_photo.setBackground(getResources().getDrawable(R.drawable.bluegirl));
				}
				break;
			case 3:
				if (friendVo.sex == 1) {
					holder.rl_photo.setBackground(getResources().getDrawable(R.drawable.yellow_boy));
				} else {
					holder.rl_photo.setBackground(getResources().getDrawable(R.drawable.yellow_girl));
				}
				break;
			default:
				if (friendVo.sex == 1) {
					holder.rl_photo.setBackground(getResources().getDrawable(R.drawable.greenboy));
				} else {
					holder.rl_photo.setBackground(getResources().getDrawable(R.drawable.greengirl));
				}
				break;
			}
			
			
			//是当前用户本人就显示"我"字的背景框
			if (anchiveid.equals(friendVo.anchiveid)) {
				holder.text_me.setVisibility(View.VISIBLE);
			} else {
				holder.text_me.setVisibility(View.GONE);
			}

			holder.text_continued.setText("持续时间：" + friendVo.longesttime + "min");
			String name = friendVo.nickName;
			holder.text_name.setText(name);

			holder.text_places.setText(i + "");// 排名编号

			// A star string longer than 3 characters is cut to its first two characters plus a
			// dot, so "1234" shows as "12.".
			String text = friendVo.stars;
			if (text.length()>3) {
				text = text.substring(0, 2)+".";
			}
			holder.text_star_num.setText(text);
			setImageBackground(friendVo.headName, friendVo.headimgurl, holder.img_photo);
			holder.text_stpes.setText("累计步数：" + friendVo.steps + "步");
			return convertView;
		}
	}

	final static class ViewHolder {
		RelativeLayout rl_photo;
		CircleImageView img_photo;// 头像-圆角

		TextView text_me;// 是否为本人
		TextView text_name;// 联系人

		TextView text_places;// 排名的名次
		TextView text_stpes;// 步数
		TextView text_star_num;// 星的个数
		TextView text_continued;// 持续

	}
	
	
	/**
	 * 为头像控件设置图片
	 * @param headname 头像名称
	 * @param headURL 头像url地址
	 * @param imageView 头像所要显示的控件
	 */
	private void setImageBackground(String headname, String headURL, ImageView imageView) {
		// Lookup order: memory cache by URL, then the file named headname under the head image
		// folder, then an async download when a URL exists, and otherwise the default mBitmap.
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(headURL)) {
			bitmap = imagesCache.get(headURL);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {	
			File headFile = new File(AppUtil.IMAGE_PATH + "head/", headname);//读图片文件			
			if (headFile.exists()) {
		        bitmap = BitmapFactory.decodeFile(headFile.getPath());
			}
			if (bitmap != null) {
				setAndCacheBitmap(headURL, imageView, bitmap);
			} else if(!TextUtils.isEmpty(headURL)){				
				if (imageUtil == null) {
					imageUtil = new AsyncImageUtil();
				}
				// The view is tagged with the URL while it loads, and the callback resets the tag
				// to "" before setting the image.
				imageView.setTag(headURL);
                imageUtil.imageUrl(headURL, imageView, imagesCache, headname, new AsyncImageUtil.ImageUrlBitmap() {
					@Override
					public void setImageBitmap(Bitmap mbitmap, ImageView imageView, String headURL) {
						imageView.setTag("");
						setAndCacheBitmap(headURL, imageView, mbitmap);
					}
				});
			}else{
				imageView.setImageBitmap(mBitmap);
			}
		}
	}
	
	/**
	 * 对缩放后的头像图片进行缓存
	 * @param headURL 头像链接地址
	 * @param imageView 头像控件
	 * @param mbitmap 当前图片
	 */
	private void setAndCacheBitmap(String headURL, ImageView imageView, Bitmap mbitmap) {
		// The cache keeps only the scaled copy; the bitmap passed in is recycled after it is used.
		Bitmap localBtm = zoomImageBitmap(mbitmap);//图片缩放到头像尺寸
		imageView.setImageBitmap(localBtm);//为控件设置缩放后的图片
		imagesCache.put(headURL, localBtm);//头像地址和对应的图片添加到缓存
		mbitmap.recycle();
	}
	
	
	/**
	 *把一张Bitmap图片缩放到头像尺寸，并回收原图
	 */
	private Bitmap zoomImageBitmap(Bitmap bitmap) {
		// 获得图片的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 设置想要的大小
		float newWidth = getResources().getDimension(R.dimen.friends_list_image_height);
		float newHeight = getResources().getDimension(R.dimen.friends_list_image_height);
		// 计算缩放比例
		float scaleWidth = (newWidth) / width;
		float scaleHeight = (newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);

		// The source is recycled here, so callers must not draw it afterwards.
		bitmap.recycle();
		return newbm;
	}
	
    //释放图片
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap!=null) {
			mBitmap.recycle();
		}
			
		// Recycles every cached avatar; the views that showed them are gone once the activity is
		// destroyed.
		for (Bitmap bitmap : imagesCache.values()) {
			if (bitmap!=null) {
				bitmap.recycle();
			}
									
		}
	}

}
