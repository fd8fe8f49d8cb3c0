/*
 * Runs the second challenge step: the user picks one of three groups, then creates or reuses a
 * match and opens an invite popup. Picking a radio button sets groupType and
 * matchVo.matchGameType, and shows the rules and award text. The invite button either reuses a
 * stored match or sends Cmd48 and then Cmd4A through mHandler; both paths end by showing the
 * popup. Any dismissal of the popup replaces this fragment with TeamStep3Fragment, which receives
 * matchVo. The popup and matchVo are created in onActivityCreated, before any listener can read
 * them.
 */
package com.talledex.zjjk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.cmd.impl.Cmd48;
import com.talledex.zjjk.cmd.impl.Cmd4A;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.sunshine.EventForm;
import com.talledex.zjjk.sunshine.FriendListForm;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.sunshine.TeamMainActivity;
import com.talledex.zjjk.sunshine.wxapi.WXShare;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.vo.MatchGameVo;
import com.talledex.zjjk.vo.UserVo;

/**
 * 挑战步骤2，选择分组界面
 *
 */
public class TeamStep2Fragment extends Fragment {
    
    private View view;
    private ImageView groupNullImg;
    private RelativeLayout ruleLayout;
    private RelativeLayout activeLayout;
    private RadioGroup teamGroup;
    private Button inviteBtn;
    /**
     * Zero means no group is chosen yet, and the invite button then only shows a toast. Values 1
     * to 3 come from the three radio buttons.
     */
    private int groupType = 0;
    /**
     * Holds the match handed to step 3. The radio listener edits it, and it is replaced by the
     * stored match or by the one reloaded after Cmd4A.
     */
    private MatchGameVo matchVo = null;
    private PopupWindow mPopupWindow;
    //微信分享
    private WXShare wxShare;
    
    /**
     * userVo, headUrl and unionid are loaded once in onActivityCreated and read only when building
     * the share URL.
     */
    private UserVo userVo;
    private String headUrl;
    private String unionid;
    private TextView active_award_text;
    /**
     * Created on first use and reused, so repeated invites do not stack loading dialogs.
     */
    private MyDialog myDialog;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept in a field because initViews looks up every child view through it.
        view = inflater.inflate(R.layout.team_step2, container, false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before showRuleView, because that method attaches listeners to the fields
        // filled here.
        initViews();
        showRuleView();
        // 创建PopupWindow
        initPopupWindow();
        // A fresh match with no type set. It is safe to create it after the listeners because they
        // read it only on later user events.
        matchVo = new MatchGameVo();
        
        // The null checks keep an existing share helper and user data when onActivityCreated runs
        // again on the same fragment instance.
        if(wxShare == null) {
            wxShare = new WXShare(getActivity());
        }
        
        if(userVo == null) {
            userVo = UserDAO.getUserVo();
            // Both settings default to an empty string when missing, so getUrlStr never encodes
            // null for them.
            headUrl = BaseDAO.getSettingString("headUrl", "");
            unionid = BaseDAO.getSettingString("unionid", "");
        }
        // Only hidden, not removed, so the layout keeps its space and its click listener.
        if(!TeamMainActivity.isShowActive) {
            activeLayout.setVisibility(View.INVISIBLE);
        }
        
        
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.e("!!!TeamStep2", "onDestroyView");
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        groupNullImg = (ImageView) view.findViewById(R.id.group_null_img);
        ruleLayout = (RelativeLayout) view.findViewById(R.id.ruleLayout);
        activeLayout = (RelativeLayout) view.findViewById(R.id.activeLayout);
        teamGroup = (RadioGroup) view.findViewById(R.id.teamGroup);
        inviteBtn = (Button) view.findViewById(R.id.invite_btn);
        active_award_text = (TextView) view.findViewById(R.id.active_award_text);
    }
    
    /**
     * 显示挑战细则界面
     */
    private void showRuleView() {
        teamGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 显示细则
                groupNullImg.setVisibility(View.INVISIBLE);
                ruleLayout.setVisibility(View.VISIBLE);
                // For example, checking group2 sets groupType 2, matchGameType 2 and the second
                // award text. An unknown id leaves the earlier values, but the rules are still
                // shown.
                switch (checkedId) {
                case R.id.group1: {
                    groupType = 1;
                    active_award_text.setText(getResources().getString(R.string.sun_team_active_award1_text));
                    matchVo.matchGameType = 1;
                    break;
                }
                case R.id.group2: {
                    groupType = 2;
                    active_award_text.setText(getResources().getString(R.string.sun_team_active_award2_text));
                    matchVo.matchGameType = 2;
                    break;
                }
                case R.id.group3: {
                    groupType = 3;
                    active_award_text.setText(getResources().getString(R.string.sun_team_active_award3_text));
                    matchVo.matchGameType = 3;
                    break;
                }
                default:
                    break;
                }
                // The button only changes its look after a choice. Before that it still responds,
                // but groupType 0 stops it with a toast.
                inviteBtn.setBackgroundResource(R.drawable.sun_big_btn_selector);
            }
        });
        inviteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchGameVo match = null;
             // 没有选中组
                if (groupType == 0) {
                    AppUtil.toast("请选择一个挑战组");
                } else {
                    match = FriendDAO.getInstance().getMatchInfo();
                    // A stored match with status 1 skips Cmd48 and opens the invite popup at once;
                    // step 3 then shows that match.
                    if(match != null && match.matchGameStatus == 1){
                        matchVo = match;
                        mPopupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
                    }else{
                        showRefreshDialog();
                        // matchVo carries the chosen group type. The reply arrives on mHandler,
                        // where what == 1 means success.
                        Cmd48.execute(mHandler, matchVo);
                    }
                }
            }
        });
        activeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active-event area opens EventForm whatever group is selected.
                startActivity(new Intent(getActivity(), EventForm.class));
            }
        });
    }
    
    /**
     * 创建PopupWindow
     */
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void initPopupWindow(){
        // Inflated with no parent because the popup supplies its own window, which is why the lint
        // warning is suppressed.
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.invite_dialog, null);
        //各个按钮设置监听
        popupView.findViewById(R.id.cancelText).setOnClickListener(inviteOnClickListener);
        popupView.findViewById(R.id.invite_wechat_img).setOnClickListener(inviteOnClickListener);
        popupView.findViewById(R.id.invite_circle_img).setOnClickListener(inviteOnClickListener);
        popupView.findViewById(R.id.invite_friend_img).setOnClickListener(inviteOnClickListener);
        
        // 创建一个PopuWidow对象 
        mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        //设置允许在外点击消失
        mPopupWindow.setOutsideTouchable(true);
        //设置可以点击
        mPopupWindow.setTouchable(true);
        //设置弹出窗体的背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
        //设置动画效果
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // 消失时的监听
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal: cancel, an outside tap, or the dismiss after a share
                // button. Each one moves to step 3 with the current matchVo under the tag
                // "teamFragment".
                Fragment fragment = Fragment.instantiate(getActivity(), TeamStep3Fragment.class.getName());
                Bundle bundle = new Bundle();
                bundle.putSerializable("matchVo", matchVo);
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.friend_team_content, fragment, "teamFragment").commit();
            }
        });
    }
    
    private OnClickListener inviteOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch, the default included, falls through to the dismiss at the end, which
            // triggers the move to step 3.
            switch (v.getId()) {
            case R.id.invite_wechat_img:
                if(wxShare.estimateWinXin()) {
                    // The second argument is 0 here and 1 for the circle button below. It is the
                    // only difference between the two share calls.
                    wxShare.weixinInvite(getUrlStr(), 0);
                    // The action code is saved on the shared thread pool, keeping database work
                    // off the UI thread.
                    ThreadPool.getDefaultThreadPool().execute(new Runnable() {
                        @Override
                        public void run()
                        {
                            ActionCodeDAO.getinstance().saveActionCode("微信邀请");
                        }
                    });
                } else {
                    AppUtil.toast("请在手机上安装微信客户端!");
                }
                break;
            case R.id.invite_friend_img:
                Intent intent = new Intent(getActivity(), FriendListForm.class);
                // The "type" extra of 1 is passed to FriendListForm unchanged.
                intent.putExtra("type", 1);
                getActivity().startActivity(intent);
                ThreadPool.getDefaultThreadPool().execute(new Runnable() {
                    @Override
                    public void run()
                    {
                        ActionCodeDAO.getinstance().saveActionCode("好友邀请");
                    }
                });
                break;
            case R.id.invite_circle_img:
                if(wxShare.estimateWinXin()) {
                    wxShare.weixinInvite(getUrlStr(), 1);
                    ThreadPool.getDefaultThreadPool().execute(new Runnable() {
                        @Override
                        public void run()
                        {
                            ActionCodeDAO.getinstance().saveActionCode("朋友圈邀请");
                        }
                    });
                } else {
                    AppUtil.toast("请在手机上安装微信客户端!");
                }
                break;

            default:
                break;
            }
            mPopupWindow.dismiss();
        }
    };

    private String getUrlStr() {
        // Each user value is URI-encoded, except sex, which is appended as is. It needs userVo to
        // be non-null, and userVo is set in onActivityCreated.
        String url = "http://mobile.team-app.example/zjwap/open.page?unionid="
                +Uri.encode(unionid)+"&nickname="+Uri.encode(userVo.nickName)+"&headimgurl="
                +Uri.encode(headUrl)+"&sex="+userVo.sex;
        return url;
    }
    
    /**
     * The field initializer builds this Handler on the thread that creates the fragment, so its
     * callbacks run there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1) {
                // The Cmd4A callback ignores its message: it always closes the dialog, reloads the
                // stored match and shows the popup.
                Cmd4A.execute(new Handler(new Handler.Callback()
                {
                    @Override
                    public boolean handleMessage(Message msg)
                    {
                        closeRefreshDialog();
                        matchVo = FriendDAO.getInstance().getMatchInfo();
                        mPopupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
                        return false;
                    }
                }), null, null);
                
            } else {
                // On any result other than 1, the text to show is read from the "message" key of
                // the message bundle.
                closeRefreshDialog();
                AppUtil.toast(msg.getData().getString("message"));
            }
            return false;
        }
    });
    
    /**
     * Shows the one shared dialog only if it is not already visible, so a second call does nothing
     * extra.
     */
    private void showRefreshDialog(){
        if(myDialog==null){
            myDialog = ActivityUtils.showRefreshDialog(getActivity());
        }
        if(!myDialog.isShowing()){
            myDialog.show();
        }
    }
    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void closeRefreshDialog(){
        if(myDialog!=null && myDialog.isShowing()){
            myDialog.dismiss();
        }
    }
}
