/*
 * Shows one entry from a list of SportShow records passed in the intent on an AMap map, with a
 * graph and a text summary, and lets the two arrow images step to neighbouring entries. onCreate
 * picks the entry at the "position" extra and calls showMap, which either loads a SportSection and
 * draws its route, start and end markers and graph, or, for type 7, places a single step marker.
 * backSection and nextSection move position past entries whose type is not shown, redraw, and call
 * zoomMap to reframe the camera. Reverse-geocode answers arrive asynchronously in
 * onRegeocodeSearched and replace the start or end marker's snippet.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.AMap.OnMarkerDragListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.LatLngBounds.Builder;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talledex.zjjk.calculator.YHKY_Util;
import com.talledex.zjjk.calculator.model.SportSection;
import com.talledex.zjjk.calculator.model.SportShow;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.SensorDB;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.view.GraphView;
import com.talledex.zjjk.vo.SensorDataVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 描述：运动地图查看
 */
public class SportInfoForm extends Activity implements OnMarkerDragListener,
		OnMapLoadedListener, OnMarkerClickListener, OnInfoWindowClickListener,
		InfoWindowAdapter, OnClickListener, OnGeocodeSearchListener {
	private MapView map_view;// 地图相关
	private AMap aMap;
	private UiSettings mUiSettings;
	/**
	 * Line width in pixels, read from a dimension resource in initMap and applied to each route
	 * polyline.
	 */
	private float lineWidth = 0;
	/**
	 * Point of the current type 7 entry; zoomMap centres on it.
	 */
	LatLng latLng;
	private TextView text_fenxi;

	private GeocodeSearch geocoderSearch;// 地址逆解析
	/**
	 * Route points of the current section; showMap replaces it with the section's own list, and
	 * zoomMap and onRegeocodeSearched read it.
	 */
	private List<LatLng> list;// 获取的到坐标
	/**
	 * Entry on screen; its type decides which branch showMap, zoomMap and onRegeocodeSearched
	 * take.
	 */
	private SportShow show;
	private List<SportShow> sList;
	
	LinearLayout draw;// 画图容器

	private ImageView leftImg, rightImg;// 左，右箭头
	private Marker startMarker, stopMarker;// 起点和终点的自定义标记
	private Marker stepMarker;// 步行点自定义标记
	private Polyline polyline;
	RelativeLayout sportLayout;
	
	private SportSection ss;//计算的到的运动数据 
	private String[] stepStr = {"意气风发，抖抖您的神采吧","振奋一下身体吧","显摆显摆您的气概有多豪迈。"};
	/**
	 * Size of sList, taken once in onCreate and used as the upper bound when stepping forward.
	 */
	private int listSize = 0;//记录list个数
	private int position = 0;//当前点击的是第几个，记录当前点击的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sportinfo);
		Intent intent = getIntent();
		if (intent != null) {
			// The list arrives under the table name as the extra key; position defaults to 0, so
			// with no "position" extra the first entry is shown.
			sList = (List<SportShow>) intent
					.getSerializableExtra(SensorDB.SportShow.TABLE_NAME);
			position = intent.getIntExtra("position", 0);
			listSize = sList.size();
		}

		// initViews must run first so map_view is set before its onCreate, and the map must exist
		// before initMap registers listeners on aMap and mUiSettings.
		initViews();
		map_view.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null) {
			aMap = map_view.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		initMap();

		// Created before showMap because showMap clears it before refilling.
		list = new ArrayList<LatLng>();
		if (sList != null) {
			show = sList.get(position);
			showMap(true);
		}
	}

	/**
	 * Walks backwards to the nearest displayable entry. If there is none, position and show go back
	 * to the entry on screen and the map is not redrawn.
	 */
	private void backSection() {
		// Returns at once with a toast when there is no list, only one entry, or the first entry
		// is already shown.
		if (sList == null || listSize == 1 || position == 0) {
			AppUtil.toast("木有了!", Toast.LENGTH_SHORT);
			return;
		} else {// 数据不为空的时候
			int shownPosition = position;
			position--;
			boolean isType = true;
			// Example: from position 4, with entries 3 and 2 of type 4 and 8 and entry 1 of type
			// 2, the loop skips 3 and 2 and redraws entry 1.
			while (isType) {
				if (position < 0) {
					AppUtil.toast("木有了!", Toast.LENGTH_SHORT);
					position = shownPosition;
					show = sList.get(position);
					break;
				}
				show = sList.get(position);
				// Only types 0 to 2, 5, 7 and 9 are shown; any other type is skipped.
				if (show.type < 3 || show.type == 5 || show.type == 7 || show.type == 9) {// 是运动小结
					isType = false;
					showMap(false);// 可以显示
					zoomMap();
					break;
				} else {
					position--;
					continue;
				}
			}
		}
	}

	/**
	 * Mirror of backSection going forwards.
	 */
	private void nextSection() {
		// Returns at once when there is no list, only one entry, or the last index listSize - 1 is
		// already shown.
		if (sList == null || listSize == 1 || position >= listSize - 1) {
			AppUtil.toast("木有了!", Toast.LENGTH_SHORT);
			return;
		} else {// 数据不为空的时候
			int shownPosition = position;
			position++;
			boolean isType = true;
			while (isType) {
				if (position > (listSize - 1)) {
					AppUtil.toast("木有了!", Toast.LENGTH_SHORT);
					position = shownPosition;
					show = sList.get(position);
					break;
				}
				show = sList.get(position);
				if (show.type < 3 || show.type == 5 || show.type == 7 || show.type == 9) {// 是运动小结
					isType = false;
					showMap(false);// 可以显示
					zoomMap();
					break;
				} else {
					position++;
					continue;
				}
			}
		}
	}
	
	private void setFenXiText(SportSection ss) {
		StringBuilder sb = new StringBuilder();
		// Minutes are twice the stored duration, so a stored 15 reads as 30 minutes.
		int sportTime = ss.otherSportDuration * 2;
		switch (ss.type) {
		case 1:
		{
			// A validCount of 1 uses the first-segment wording; any other count is formatted into
			// the sentence.
			if (ss.validCount == 1) {
				sb.append("到目前为止，你有一段星运动，运动时间是");
				sb.append(ss.validSportDuration * 2);
				sb.append("分钟");
				sb.append(ss.stars);
				sb.append("颗星，");
			} else {
				sb.append(String.format("这是您的第%d段星运动，此次运动时间是", ss.validCount));
				sb.append(ss.validSportDuration * 2);
				sb.append("分钟");
				sb.append(ss.stars);
				sb.append("颗星，");
			}
			// Buckets on doubled minutes: a stored 15 gives 30, which is at least 25 but under 45,
			// so the second phrase is used.
			if (ss.validSportDuration * 2 < 25) {
				sb.append("时间稍短");
			} else if (ss.validSportDuration * 2 < 45) {
				sb.append("时间很合适");
			} else if (ss.validSportDuration * 2 < 60) {
				sb.append("有减肥奇效哦");
			} else {
				sb.append("时间太长啦");
			}
			sb.append(";");

			// The closing sentence depends on whether the longest valid segment reached 10 and
			// whether the day's total stars reached 3.
			if (ss.validSportDuration_max >= 10) {
				if (ss.stars_total >= 3) {
					sb.append("今天的任务完成了，可以歇歇了！");
				} else {
					sb.append("您今天连20分钟的运动目标都做到了，还有什么能难倒您的？再走走吧！");
				}
			} else {
				if (ss.stars_total >= 3) {
					sb.append("今天全是小段运动，不然再发奋一把，走上20分钟吧！");
				} else {
					sb.append("今天忙忙碌碌，却还没有一段像样的运动哦！");
				}
			}
		}
			break;
		case 2:
		case 9:
		{
			// When the static weight is 0, it is looked up for today's date instead.
			float weight = (float) SensorDataVo.weight;
			if (weight == 0) {
				weight = (float) SensorDataVo.getWeight(AppUtil
						.formatDate2(new Date()));
			}

			float met;
			// Intensity is energy per weight per minute, times 60: energy 300, weight 60 and a
			// stored duration of 15 give 300 / 60 / 30 * 60 = 10.
			met = YHKY_Util.getFloat_1(ss.sportEnergy / weight
					/ (ss.otherSportDuration * 2f) * 60);
			// isExcess wins over isFinish; only when neither is 1 is the advice line picked from
			// minutes and intensity.
			if (ss.isExcess == 1) {
				sb.append(String.format("这一段运动时间为%d分钟，强度为%.1fmet。", sportTime, met));
				sb.append("您今天的运动量已经够多拉，就不用再这么拼命啦！");
			} else if (ss.isFinish == 1) {
				sb.append(String.format("这一段运动时间为%d分钟，强度为%.1fMet。", sportTime, met));
			} else {
				sb.append("这一段运动时间为");
				sb.append(sportTime);
				sb.append("分钟，");
				sb.append("平均强度为");
				sb.append(met);
				sb.append("Met，");
				// Thresholds are 10 minutes and 3 Met; a segment of exactly 10 minutes matches
				// none of the first three tests and falls to the last.
				if (sportTime > 10 && met < 3) {
					sb.append("可惜走的不够快，不然就有星星了！");
				} else if (sportTime < 10 && met >= 3) {
					sb.append("时间短了点，就差几分钟，可惜了！");
				} else if (sportTime < 10 && met < 3) {
					sb.append("溜达溜达而已！");
				} else {
					sb.append("但持续强度不够！");
				}
			}
		}
			break;
		case 5:
		{
			sb.append(String.format(
					"您今天的运动时间为%d分钟，完成星星为%.1f颗，已经超过安全线啦。过长的运动时间，对膝关节容易造成慢性损伤，不是每个人的身体都能修复这些损伤哦。",
					sportTime, ss.stars));
		}
			break;
		}
		// Any type without a case leaves the builder empty, so the text view is cleared.
		text_fenxi.setText(sb.toString());
	}

	/**
	 * 初始化amap对象
	 */
	private void initMap() {
		// Must run after aMap and mUiSettings are set in onCreate; all map and geocoder callbacks
		// are sent to this activity.
		mUiSettings.setZoomControlsEnabled(false);
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		lineWidth = this.getResources().getDimension(
				R.dimen.sun_sport_info_sport_line_width);
	}

	private void initViews() {
		map_view = (MapView) findViewById(R.id.map_view);
		leftImg = (ImageView) findViewById(R.id.leftImg);
		rightImg = (ImageView) findViewById(R.id.rightImg);
		text_fenxi = (TextView) findViewById(R.id.msgText1);
		draw = (LinearLayout) findViewById(R.id.draw);
		sportLayout = (RelativeLayout) findViewById(R.id.sportLayout);
		leftImg.setOnClickListener(this);
		rightImg.setOnClickListener(this);
	}

     /**
      * 显示地图
      * @param isOnCreate
      */
	private void showMap(boolean isOnCreate) {
		// Removes the previous entry's polyline and markers before anything new is drawn.
		aMap.clear();
		list.clear();
		if (show.type != 7) {
			// Non-step entries are computed from the stored data; the section's type is
			// overwritten with the entry's type so setFenXiText picks the matching case.
			ss = SensorDAO.getInstance().getSportSection(show);
			ss.type = show.type;
			setFenXiText(ss);
			list = ss.list;
			// On first display the graph is posted to the container's queue and drawn 1000 ms
			// later; when navigating it is drawn at once.
			if (isOnCreate) {
				draw.postDelayed(new Runnable() {
					public void run() {
						drawSportGraph(ss);
					}
				}, 1000);
			} else {
				drawSportGraph(ss);
			}
			// The route, markers and two reverse-geocode requests need at least two points; a
			// single point leaves the map empty.
			if (list.size() > 1) {
				showPolyline();
				addMarkersToMap();// 往地图上添加marker
				getAddress(list.get(0));
				getAddress(list.get(list.size() - 1));
			}
		} else {
			draw.removeAllViews();
			// Coordinates are stored as strings; a zero latitude or longitude counts as no fix and
			// only a toast is shown.
			Double latitude = Double.parseDouble(show.latitude);
			Double longitude = Double.parseDouble(show.longitude);
			if (latitude != 0 && longitude != 0) {// 更新地址
				latLng = new LatLng(latitude, longitude);
				showStepMap(show.steps);
			} else {
				AppUtil.toast("对不起，获取定位信息失败了！");
			}
			if (show.hasStar == 1) {
				text_fenxi.setText(String.format("已行走%d步，树碑立传在此",
						show.steps));
			} else {
				String msg = String.format("已行走%d步，今天还没有一段真正的运动哦，为健康计，抽段时间，大步行走，", show.steps);
				// One of the three phrases in stepStr is appended, indexed by YHKY_Util.getRandom.
				msg += stepStr[YHKY_Util.getRandom(stepStr.length)];
				text_fenxi.setText(msg);
			}

		}
	}

	
	private void drawSportGraph(SportSection ss) {
		int graphHeight = (int) getResources().getDimension(R.dimen.sun_sport_info_sport_data_height);
		// The final flag is true once the section has 5 or more valid duration units.
		GraphView gv = new GraphView(SportInfoForm.this, ss.sportData,
				ss.sportTime, String.valueOf(ss.weight), graphHeight,
				ss.validSportDuration >= 5);
		// The container holds only the latest graph.
		draw.removeAllViews();
		draw.addView(gv);
	}

	/**
	 * 回退
	 * 
	 * @param view
	 */
	public void onBackImg(View view) {
		finish();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards each lifecycle step to the MapView so the map follows the activity.
		map_view.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		map_view.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		map_view.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		map_view.onDestroy();
	}

	/**
	 * 绘制系列点来绘制路线
	 */
	private void showPolyline() {
		// A new empty polyline is added and then given the route points, colour and width.
		polyline = aMap.addPolyline(new PolylineOptions());
		polyline.setPoints(list);
		polyline.setColor(this.getResources().getColor(R.color.sun_green_color));
		polyline.setWidth(lineWidth);
	}
	
	/**
	 * 标记某个点是步走的位置
	 * @param step
	 */
	private void showStepMap(int step) {
		stepMarker = aMap
				.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.position(latLng)
						.title("步数")
						.snippet(String.format("恭喜你达到了%d步", step))
						.draggable(true)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.sun_info_map_point)));
	}

	/**
	 * 往地图上添加marker
	 */
	private void addMarkersToMap() {
		// Start and end markers share one icon, centred on the point, and differ only in title and
		// position.
		startMarker = aMap
				.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.position(list.get(0))
						.title("起点")
						.snippet("我的星之路")
						.draggable(true)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.sun_info_map_point)));
		stopMarker = aMap
				.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.position(list.get(list.size() - 1))
						.title("终点")
						.snippet("我的星之路")
						.draggable(true)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.sun_info_map_point)));
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null from both adapter methods leaves AMap to draw its default info window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {

	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false keeps AMap's default marker click handling.
		return false;
	}

	@Override
	public void onMapLoaded() {
		// Frames the first entry once the map has loaded; later entries are framed directly by the
		// navigation methods.
		zoomMap();
	}

	private void zoomMap() {
		if (show.type == 7) {
			if (latLng != null) {
				// A step entry is centred at zoom level 20; with no point set the camera is not
				// moved.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
			}
		} else {
			// With fewer than two points the camera stays where it is.
			if (list.size() >= 2) {
				Builder bounds = new LatLngBounds.Builder();
				for (int i = 0; i < list.size(); i++) {
					// 把所有点都 include 进去（LatLng类型）
					bounds.include(list.get(i));
				}
				LatLngBounds latLngBounds = bounds.build();
				// 移动地图，所有marker自适应显示。LatLngBounds与地图边缘20像素的填充区域
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						latLngBounds, 20));
			}
		}
	}

	@Override
	public void onMarkerDrag(Marker arg0) {
	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

	/**
	 * 响应逆地理编码
	 */
	private void getAddress(final LatLng latLonPoint) {
		LatLonPoint lp = new LatLonPoint(latLonPoint.latitude,
				latLonPoint.longitude);
		// Searches within 100 metres; the answer is delivered to onRegeocodeSearched, not returned
		// here.
		RegeocodeQuery query = new RegeocodeQuery(lp, 100, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 0 is handled; other codes are dropped without a message.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null) {
				RegeocodeAddress rAddress = result.getRegeocodeAddress();
				String address = rAddress.getFormatAddress();
				LatLonPoint point = result.getRegeocodeQuery().getPoint();
				// A late answer for an earlier entry matches none of this entry's points and is
				// left out.
				if (show.type != 7) {
					// Points are matched by exact coordinate equality; if the first and last
					// points are equal, both answers go to the start marker.
					if (list.isEmpty()) {
					} else if (list.get(0).latitude == point.getLatitude()
							&& list.get(0).longitude == point.getLongitude()) {
						startMarker.setSnippet(address);
					} else if (list.get(list.size() - 1).latitude == point
							.getLatitude()
							&& list.get(list.size() - 1).longitude == point
									.getLongitude()) {
						stopMarker.setSnippet(address);
					}
				} else if (stepMarker != null
						&& stepMarker.getPosition().latitude == point.getLatitude()
						&& stepMarker.getPosition().longitude == point.getLongitude()) {
					stepMarker.setSnippet(address);
				}
				Log.e("!!!!!", "" + rAddress.getDistrict() + "--"
						+ rAddress.getNeighborhood() + "--" + rAddress.getCity()
						+ "--" + rAddress.getFormatAddress() + "--"
						+ rAddress.getProvince() + "--" + rAddress.getTownship());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The left arrow steps back and the right arrow steps forward; other ids do nothing.
		switch (v.getId()) {
		case R.id.leftImg:
			backSection();
			break;
		case R.id.rightImg:
			nextSection();
			break;
		}
	}
}
