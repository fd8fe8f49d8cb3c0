/*
 * Shows and edits the user's profile (sex, age, height, weight), shows login and policy-binding
 * state, and uploads the profile. onCreate loads the shared UserVo, fills the views, wires the
 * clicks and registers a receiver that re-runs showData on login-success and binding-update
 * broadcasts. Saving validates through checkInputIsNull, which writes the accepted values into
 * userVo, then runs Cmd14 with mHandler. The handler toasts, dismisses the dialog and, on success,
 * stores the profile locally and closes. onDestroy unregisters the receiver and broadcasts
 * LOGIN_UPLOAD_DATA_SUCC.
 */
package com.talledex.zjjk.sunshine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.cmd.impl.Cmd14;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.view.CircleImageView;
import com.talledex.zjjk.vo.UserVo;

/**
 * 基本信息
 *
 */
public class BaseInfoForm extends Activity {

    private LinearLayout photoLayout;
    private TextView loginText, nickNameText;
    private EditText ageEdit, heightEdit, weightEdit;
    private RadioButton radioBoy, radioGril;
    private Button saveBtn;

    /**
     * Set only by showData. It decides whether tapping the login label opens policy binding or
     * starts WeChat login.
     */
    private boolean isLogin = false;

    /**
     * Sent from onDestroy every time this screen is destroyed, whether or not an upload succeeded.
     */
    public static final String LOGIN_UPLOAD_DATA_SUCC = "com.talledex.zjjk.sun.login.upload.data";
    private MyDialog myDialog;
    /**
     * Loaded once in onCreate. checkInputIsNull changes it in place, Cmd14 uploads it and the
     * handler saves it, so all three see the same object.
     */
    private UserVo userVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.baseinfo);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && ProductInfo.IS_TRANSLUCENT_STATUS) {
        }
        // Must be loaded before showData, which reads its sex, age, height, weight and nick name.
        userVo = UserDAO.getUserVo();
        initViews();
        showData();
        setEvent();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talledex.zjjk.fragment.login.succ.menu");
        intentFilter.addAction(ChitBindForm.UPDATEUSERSTATUS);
        // Paired with unregisterReceiver in onDestroy. Registering here without that call would
        // leak the receiver.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initViews() {
        photoLayout = (LinearLayout) findViewById(R.id.sun_baseinfo_photo_layout);
        loginText = (TextView) findViewById(R.id.sun__baseinfo_login_img_btn);
        nickNameText = (TextView) findViewById(R.id.baseinfo_nickNameText);

        ageEdit = (EditText) findViewById(R.id.sun_age_edit);
        heightEdit = (EditText) findViewById(R.id.sun_height_edit);
        weightEdit = (EditText) findViewById(R.id.sun_weight_edit);

        saveBtn = (Button) findViewById(R.id.sun_baseinfo_saveBtn);

        radioBoy = (RadioButton) findViewById(R.id.radio_boy);
        radioGril = (RadioButton) findViewById(R.id.radio_gril);

    }

    private void showData() {
        // The user counts as logged in when either token is non-empty; only both empty gives the
        // guest view.
        String refresh_token = BaseDAO.getSettingString("refresh_token", "");
        String access_token = BaseDAO.getSettingString("access_token", "");
        if (refresh_token.equals("") && access_token.equals("")) {

            loginText.setText("登录");
            isLogin = false;
            nickNameText.setText("游客");
            // Cleared before adding, because showData runs again on each broadcast and would
            // otherwise stack one image per refresh.
            photoLayout.removeAllViews();
            ImageView imageView = new ImageView(BaseInfoForm.this);
            imageView.setImageResource(R.drawable.sun_menu_photo_bg);
            photoLayout.addView(imageView);
        } else {
            isLogin = true;
            String name = SettingDAO.getSettingString("name", "");
            String idNumber = SettingDAO.getSettingString("idNumber", "");
            // The label offers binding until both name and idNumber are stored. ChitBindForm saves
            // both on a successful bind.
            if (name.equals("") || idNumber.equals("")) {
                loginText.setText("保单\r\n绑定");
            } else {
                loginText.setText("绑定\r\n成功");
            }
            String nickName = userVo.nickName;
            if (nickName.equals("")) {
                nickNameText.setText("游客");
            } else {
                nickNameText.setText(nickName);
            }
            // A stored head picture is drawn in a circular view. Without one, the same default
            // image as the guest view is used.
            Bitmap bitmap = AppUtil.getPhotoSd("headr.png");
            photoLayout.removeAllViews();
            if (bitmap == null) {
                ImageView imageView = new ImageView(BaseInfoForm.this);
                imageView.setImageResource(R.drawable.sun_menu_photo_bg);
                photoLayout.addView(imageView);
            } else {
                CircleImageView imageView = new CircleImageView(BaseInfoForm.this);
                imageView.setImageBitmap(bitmap);
                photoLayout.addView(imageView);
            }
        }

        // 显示年龄，身高，体重
        if (userVo.sex.equals("1")) {
            radioBoy.setChecked(true);
        } else {
            radioGril.setChecked(true);
        }

        String age = userVo.age;
        // isEmpty is checked first, so the parse never sees an empty string. A missing or
        // implausible value is only replaced on screen: age "12" gives 12 < 15, so "25" is shown,
        // while userVo keeps "12" until the user saves. Age and height are parsed as whole numbers
        // and weight as a decimal, so a weight of "62.5" is kept.
        if (AppUtil.isEmpty(age) || Integer.parseInt(age) < 15) {
            age = "25";
        }

        String weight = userVo.weight;
        if (AppUtil.isEmpty(weight) || Double.parseDouble(weight) < 30) {
            weight = "65";
        }

        String height = userVo.height;
        if (AppUtil.isEmpty(height) || Integer.parseInt(height) < 100) {
            height = "175";
        }

        ageEdit.setText(age);
        weightEdit.setText(weight);
        heightEdit.setText(height);

    }

    // 事件
    private void setEvent() {
        loginText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action code is written on the thread pool, so the database write stays off
                // the UI thread while the next screen or WeChat opens.
                if (isLogin == true) {
                    Intent intent = new Intent(BaseInfoForm.this, ChitBindForm.class);
                    startActivity(intent);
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
            }
        });

        saveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkInputIsNull returns false only when every field passed. The progress dialog
                // is created once and reused on later saves.
                if (!checkInputIsNull()) {
                    if (myDialog == null) {
                        myDialog = ActivityUtils.showRefreshDialog(BaseInfoForm.this);
                    }
                    myDialog.show();
                    // Sends the userVo that validation just updated. The result comes back as a
                    // message to mHandler.
                    Cmd14.execute(mHandler, userVo);
                }
            }
        });

    }

    /**
     * The handler is created as a field while the activity is built on the main thread, so its
     * callback runs there and may touch views. Every message produces a toast, using the bundle's
     * "message" or a default failure text. Only what == 1 saves the profile locally and closes;
     * any other value leaves the screen open with the dialog dismissed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String errorMsg = msg.getData().getString("message", "上传用户数据失败!");
            AppUtil.toast(errorMsg);
            if (myDialog != null) {
                myDialog.dismiss();
            }
            if (msg.what == 1) {
                UserDAO.saveBaseInfo(userVo);
                finish();
            }
            return false;
        }
    });

    // 验证输入是否为空
    private boolean checkInputIsNull() {
        // The checks run in order and stop at the first failure, with a toast. Each value is
        // written into userVo as soon as it passes, so with age 30 and height 250, userVo.age
        // becomes "30" before the height check fails and true is returned. The ranges are
        // inclusive: age 15–80, height 100–200, weight 30–200.
        boolean isNull = true;
        String age = ageEdit.getText().toString().trim();
        if (AppUtil.isEmpty(age)) {
            AppUtil.toast("请输入年龄!");
        } else {
            if (Integer.parseInt(age) < 15 || Integer.parseInt(age) > 80) {
                AppUtil.toast("年龄应该在15~80岁之间,请重新录入!");
            } else {
                userVo.age = age;
                String height = heightEdit.getText().toString().trim();
                if (AppUtil.isEmpty(height)) {
                    AppUtil.toast("请输入身高!");
                } else {
                    if (Integer.parseInt(height) < 100 || Integer.parseInt(height) > 200) {
                        AppUtil.toast("身高应该在100~200公斤之间,请重新录入!");
                    } else {
                        userVo.height = height;
                        String weight = weightEdit.getText().toString().trim();
                        if (AppUtil.isEmpty(weight)) {
                            AppUtil.toast("请输入体重!");
                        } else {
                            if (Double.parseDouble(weight) < 30 || Double.parseDouble(weight) > 200) {
                                AppUtil.toast("体重应该在30~200公斤之间,请重新录入!");
                            } else {
                                userVo.weight = weight;
                                // Sex is stored as "1" when the boy button is checked, otherwise
                                // "2", matching how showData reads it.
                                userVo.sex = radioBoy.isChecked() ? "1" : "2";
                                isNull = false;
                            }
                        }
                    }
                }
            }
        }
        return isNull;
    }

    // 微信登录认证
    private void loginWeChat() {

        // The app must be registered with WeChat before a request is sent. sendReq only hands the
        // authorization request to WeChat; this method does not wait for the result.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "sun_sport";
            req.transaction = "login";
            api.sendReq(req); // 授权登录
        } else {
            AppUtil.toast("请先在手机上安装微信!");
        }

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions refresh the screen the same way, so a login or a policy binding
            // elsewhere updates the label, nick name and photo here.
            if (intent.getAction().equals("com.talledex.zjjk.fragment.login.succ.menu")) {

                showData();
            } else if (intent.getAction().equals(ChitBindForm.UPDATEUSERSTATUS)) {

                showData();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        // Sent after unregistering, so this screen's own receiver cannot react to it.
        sendBroadcast(new Intent(LOGIN_UPLOAD_DATA_SUCC));
    }

    public void onBackImg(View v) {
        finish();
    }

}
