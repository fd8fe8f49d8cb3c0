/*
 * Shows the user's friends from the local friend store, sorted by the pinyin comparator, and lets
 * the user filter them by nickname or pinyin prefix, delete one after confirming, or, when started
 * with intent extra type 1, mark friends to invite. showData builds the first list, and filterData
 * and a successful delete rebuild it through showAdapter. Delete and invite requests go out
 * through Cmd36 and Cmd49, and their replies arrive on mHandler. mHandler hides the shared
 * progress dialog and, in invite mode, broadcasts success and closes the screen. Leaving in invite
 * mode with friends marked sends them first instead of closing at once.
 */
package com.talledex.zjjk.sunshine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.adapter.FriendSortAdapter;
import com.talledex.zjjk.cmd.impl.Cmd36;
import com.talledex.zjjk.cmd.impl.Cmd49;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.sunshine.wxapi.WXShare;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.CharacterParser;
import com.talledex.zjjk.utils.PinyinComparator;
import com.talledex.zjjk.vo.FriendVo;
import com.talledex.zjjk.vo.UserVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 阳光家园好友列表
 */
@SuppressLint("HandlerLeak")
public class FriendListForm extends Activity {

	private ListView mListView;
	private TextView searchText;
	private Button invite_btn;
	private EditText searchEdit;

	private List<FriendVo> SourceDateList;

	private FriendSortAdapter adapter;
	
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	/**
	 * IDs of friends marked in invite mode, added by inviteFriends and sent as one list by
	 * commitInviteFriends; the isInvite guard keeps the same FriendVo from being added twice.
	 */
	private List<String> anchiveidList = new ArrayList<String>();

	/**
	 * Read from the intent extra "type" in onCreate and handed to every FriendSortAdapter; 1 means
	 * invite mode, and any other value is the plain list with delete.
	 */
	private int type = 0;

	/**
	 * Created on the first delete or invite request and reused after that; mHandler dismisses it
	 * on every reply.
	 */
	private MyDialog myDialog = null;

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			// In invite mode both 1 and 0 (Cmd49) end the invite flow: they broadcast inviteVal 1
			// and close the screen. Only 0 also shows the server message.
			if (type == 1 && (msg.what == 1 || msg.what == 0)) {
				if (msg.what == 0) {
					AppUtil.toast(msg.getData().getString("message"));
				}
				sendBroadcast(new Intent("com.talledex.zjjk.wx.api.invite.succ")
						.putExtra("inviteVal", 1));
				finish();
			} else if (msg.what == Cmd36.resultWhat[1][1]) {
				//加载服务器中的好友列表
				SourceDateList = filledData();
				// Cmd36 is sent only from the delete dialog here, so the list is reloaded from the
				// local store to drop the deleted friend, and sorted again for the letter headers.
				Collections.sort(SourceDateList, pinyinComparator);
				showAdapter(SourceDateList);
			} else if (msg.what == Cmd36.resultWhat[1][0] || msg.what == 0) {
				// 0为网络异常：删除没有发出
				//加载服务器中好友列表失败
				AppUtil.toast(msg.getData().getString("message"));
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_list);
		// type has to be set before showData, because showAdapter passes it to the adapter.
		type = getIntent().getIntExtra("type", 0);
		initViews();
		setEvent();
		showData();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.mListView);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchText = (TextView) findViewById(R.id.searchText);
		invite_btn = (Button) findViewById(R.id.invite_btn);
	}

	/**
	 * characterParser and pinyinComparator are created here, before filledData and filterData need
	 * them; the text watcher from setEvent only fires on later edits.
	 */
	private void showData() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		SourceDateList = filledData();
		Collections.sort(SourceDateList, pinyinComparator);
		showAdapter(SourceDateList);
	}

	private void showAdapter(List<FriendVo> list) {
		// Each call makes a new adapter. Invite marks survive a filter because they are kept on
		// the shared FriendVo objects (isInvite), not in the adapter.
		adapter = new FriendSortAdapter(this, list, type);
		mListView.setAdapter(adapter);
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(0);//去除滚动时的背景色
		adapter.setOnButtonClick(new FriendSortAdapter.OnButtonClick() {
			@Override
			public void inviteFriends(String anchiveid, TextView textView, int position) {
				// position is in the list the adapter shows, which after a search is the filtered one
				FriendVo vo = adapter.getItem(position);
				// 控制已经邀请的用户，再次不能邀请
				if (!vo.isInvite) {
					textView.setText("已邀请");
					textView.setBackgroundResource(R.drawable.sun_friend_invite_ok);
					anchiveidList.add(anchiveid);
					vo.isInvite = true;
				}
			}
			
			@Override
			public void deleteFriends(String anchiveid) {
				showDeleteDialog(anchiveid);
			}
		});
	}

	private void setEvent() {
		//搜索按钮点击事件
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String val = searchEdit.getText().toString().trim();
				// The search button ignores blank input, but the watcher below also runs when the
				// text is cleared, which brings back the full list.
				if (!val.equals("")) {
					filterData(val);
				}
			}
		});
		
		//搜索输入框监听事件
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//通过微信邀请好友
		invite_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds an invite link from the saved unionid and head URL plus the user's
				// nickname and sex, with the text values URI-encoded, and shares it through WeChat
				// with scene 0 when the client is installed.
				UserVo userVo = UserDAO.getUserVo();
				String headUrl=BaseDAO.getSettingString("headUrl", "");//头像
				String unionid=BaseDAO.getSettingString("unionid", "");//微信unionid
				String url="http://mobile.stepfriends.example/wap/open.do?unionid="
						+Uri.encode(unionid)+"&nickname="
						+Uri.encode(userVo.nickName)+"&headimgurl="
						+Uri.encode(headUrl)+"&sex="+userVo.sex;
				WXShare wxShare=new WXShare(FriendListForm.this);
				if(wxShare.estimateWinXin()){
					wxShare.weixinInvite(url,0);
				}else{
					AppUtil.toast("请在手机上安装微信客户端!");
				}
			}
		});
		
	}

	/**
	 * 为ListView填充数据
	 */
	private List<FriendVo> filledData() {
		// 获取好友列表，并设置名称的拼音首字母
		List<FriendVo> mSortList = FriendDAO.getInstance().getFriendList();
		List<FriendVo> newList = new ArrayList<FriendVo>();
		for (int i = 0; i < mSortList.size(); i++) {
			FriendVo vo = mSortList.get(i);
			// 汉字转换成拼音
			String sortString = characterParser.getSelling(vo.nickName).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				vo.sortLetters = sortString.toUpperCase();
			} else {
				vo.sortLetters = "#";
			}
			newList.add(vo);
		}
		return newList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<FriendVo> filterDateList = new ArrayList<FriendVo>();
		// An empty query shows the whole source list. Otherwise a friend matches if the query
		// appears in the nickname or starts its pinyin, so "zh" matches 张三.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (FriendVo sortModel : SourceDateList) {
				String name = sortModel.nickName;
				//匹配名称
				if (name.indexOf(filterStr.toString()) != -1
						//匹配拼音首字母
						|| characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		showAdapter(filterDateList);
	}

	/**
	 * The back image and the back key follow the same rule: in invite mode with friends marked,
	 * the screen stays open and mHandler closes it once Cmd49 replies.
	 */
	public void onBackImg(View v) {
		if (type == 1) {//邀请好友
			if (!commitInviteFriends()) {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type == 1) {
				if (!commitInviteFriends()) {
					return super.onKeyDown(keyCode, event);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// Also reached when an invite was just sent, so that back press is consumed, and for every
		// key other than back.
		return true;
	}
	
	/**
	 *删除好友对话框
	 *@param anchiveid:用户id 
	 */
	private void showDeleteDialog(final String anchiveid) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("提示");
		dialog.setMessage("确定删除此好友?");
		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (myDialog == null) {
					myDialog = ActivityUtils.showRefreshDialog(FriendListForm.this);
				}
				myDialog.show();
				// The request carries only the action and anchiveid. On success mHandler reloads
				// the list from the local store.
				FriendVo vo = new FriendVo();
				vo.action = Cmd36.actionArr[1];
				vo.anchiveid = anchiveid;
				Cmd36.execute(mHandler, vo);
			}
		});

		dialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 提交邀请好友
	 */
	private boolean commitInviteFriends() {
		// Returns true only when a request went out; both callers then keep the screen open.
		boolean committed = false;
		if (anchiveidList.size() > 0) {
			if (myDialog == null) {
				myDialog = ActivityUtils.showRefreshDialog(FriendListForm.this);
			}
			myDialog.show();
			committed = true;
			Cmd49.execute(mHandler, anchiveidList);
		}
		return committed;
	}
}
