/*
 * Collects a name and an 18-character ID number, prefilled from saved settings, to bind the user's
 * insurance policy. Save validates the input, shows a progress dialog and runs Cmd13 with
 * mHandler. On result 1, if stored user info exists, Cmd4B is chained through the same handler
 * before the screen finishes. On success the name and ID are saved and UPDATEUSERSTATUS is
 * broadcast, which BaseInfoForm uses to refresh. Results 0 and 10 only toast and keep the form
 * open.
 */
package com.talledex.zjjk.sunshine;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.cmd.impl.Cmd13;
import com.talledex.zjjk.cmd.impl.Cmd4B;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;

/**
 * 保单绑定表单
 *
 */
public class ChitBindForm extends Activity {

    private EditText userNameEdit, idCardEdit;
    private Button saveBtn;
    /**
     * Hold the last submitted values. The handler saves these fields, not the edit boxes, so they
     * always match what was sent.
     */
    private String name, idNumber;
    private MyDialog myDialog;

    /**
     * BaseInfoForm listens for this action to redraw its binding label.
     */
    public static final String UPDATEUSERSTATUS = "com.talledex.zjjk.sun.update.userstatus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chit_bind);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && ProductInfo.IS_TRANSLUCENT_STATUS) {
        }
        initViews();
        name = SettingDAO.getSettingString("name", "");
        idNumber = SettingDAO.getSettingString("idNumber", "");
        userNameEdit.setText(name);
        idCardEdit.setText(idNumber);

        saveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The text is not trimmed, so "  " passes the empty check and spaces count toward
                // the 18-character length.
                name = userNameEdit.getText().toString();
                idNumber = idCardEdit.getText().toString();

                if (name.equals("")) {
                    AppUtil.toast("姓名不能为空!");
                } else if (idNumber.equals("")) {
                    AppUtil.toast("身份证号不能为空!");
                } else if (idNumber.length() != 18) {
                    AppUtil.toast("身份证号必须是18位字符!");
                } else {
                    if (myDialog == null) {
                        myDialog = ActivityUtils.showRefreshDialog(ChitBindForm.this);
                    }
                    myDialog.show();
                    // 获取用户保单数据
                    Cmd13.execute(name, idNumber, mHandler);
                }

            }
        });

    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Cases 0 and 10 are failures: the dialog closes and the server message is shown.
            switch (msg.what) {
                case 0:
                case 10:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    AppUtil.toast(msg.getData().getString("message"));
                    break;
                // If user info is stored, the dialog stays up and Cmd4B runs with this same
                // handler, whose reply arrives as case 11. Otherwise binding finishes here as a
                // success.
                case 1:
                    String userinfo_data = BaseDAO.getSettingString("userinfo_data", "");
                    if (!userinfo_data.equals("")) {
                        Cmd4B.execute(mHandler, userinfo_data);
                    } else {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        SettingDAO.saveParam("name", name);
                        SettingDAO.saveParam("idNumber", idNumber);
                        AppUtil.toast(msg.getData().getString("message"));
                        sendBroadcast(new Intent(UPDATEUSERSTATUS));
                        finish();
                    }
                    break;
                // Success after the chained Cmd4B call. It mirrors the case-1 success path: save
                // both values, notify BaseInfoForm and close.
                case 11:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    SettingDAO.saveParam("name", name);
                    SettingDAO.saveParam("idNumber", idNumber);
                    AppUtil.toast(msg.getData().getString("message"));
                    sendBroadcast(new Intent(UPDATEUSERSTATUS));
                    finish();
                    break;

                default:
                    break;
            }
            return false;
        }

    });

    private void initViews() {
        userNameEdit = (EditText) findViewById(R.id.userNameEdit);
        idCardEdit = (EditText) findViewById(R.id.idCardEdit);
        saveBtn = (Button) findViewById(R.id.saveBtn);
    }

    public void onBackImg(View v) {
        finish();
    }

}
