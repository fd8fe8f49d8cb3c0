/*
 * Fetches the user's basic profile and service status from the server under CMD_0x13 and saves it
 * locally. The three execute overloads differ only in the optional phone, or name and pid, that
 * buildDataOnBkExec adds beside the device model, app version and OS release. On success,
 * recvTextOnBkExec updates the stored UserVo, records a weight entry when the weight changed, and
 * saves report links, registration state, sport service counters, score and week ids. It then
 * broadcasts ACTION_USERINFO_FETCHED. onUIExec reports success or failure to the optional Handler.
 */
package com.talledex.zjjk.cmd.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.db.WeightDAO;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.UserVo;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取基本信息
 */
public class Cmd13 extends DefaultCmdImpl {

    private Handler handler;
    /**
     * Optional request fields. They default to empty so buildDataOnBkExec can skip them, and only
     * the matching execute overload sets them.
     */
    private String phone = "";
    private String name = "";
    private String pid = "";

    public static Future<?> execute(Handler handler) {
        ICmdCallback executor = new Cmd13();
        ((Cmd13) executor).handler = handler;
        return CmdTemplate.runCmd(CmdConst.CMD_0x13, "获取基本信息", executor, true);
    }

    public static Future<?> execute(String phone, Handler handler) {
        ICmdCallback executor = new Cmd13();
        ((Cmd13) executor).handler = handler;
        ((Cmd13) executor).phone = phone;
        return CmdTemplate.runCmd(CmdConst.CMD_0x13, "获取基本信息", executor, true);
    }

    public static Future<?> execute(String name, String pid, Handler handler) {
        ICmdCallback executor = new Cmd13();
        ((Cmd13) executor).handler = handler;
        ((Cmd13) executor).name = name;
        ((Cmd13) executor).pid = pid;
        return CmdTemplate.runCmd(CmdConst.CMD_0x13, "获取基本信息", executor, true);
    }

    @Override
    public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
        jsonObj.put("model", android.os.Build.MODEL);
        if(AppUtil.isNotEmpty(phone)){
            jsonObj.put("phone", phone);
        }
        jsonObj.put("version", AppUtil.getAppVersion());
        jsonObj.put("systemVersion", Build.VERSION.RELEASE);
        if(AppUtil.isNotEmpty(name)){
            jsonObj.put("name", name);
        }
        if(AppUtil.isNotEmpty(pid)){
            jsonObj.put("pid", pid);
        }
    }

    @Override
    public void recvTextOnBkExec(CmdResult result) throws Exception {
        if (result.isOk) {
            // The tag is set before any parsing, so the day counts as fetched even if a later
            // required key is missing and getString throws.
            AppConfig.setCompleteTag("baseInfo", AppConfig.CompleteType.DAY);
            JSONObject jsonObj = result.jsonObj;
            UserVo vo = UserDAO.getUserVo();
            // These five keys are required: org.json getString throws when one is absent, which
            // ends the handler before anything is saved.
            vo.height = jsonObj.getString("height");
            vo.weight = jsonObj.getString("weight");
            vo.sex = jsonObj.getString("sex");
            vo.age = jsonObj.getString("age");
            vo.phone = jsonObj.getString("phone");
            vo.registdate = JSONUtil.getString(jsonObj, "registdate", "");
            vo.serviceDeadline = JSONUtil.getString(jsonObj, "serviceDeadline", "");
            vo.anchiveid = JSONUtil.getString(jsonObj, "anchiveid", "");
            // registdate and serviceDeadline are saved as separate parameters only when non-empty,
            // so an empty reply value does not overwrite them.
            if (!vo.registdate.equals("")) {
                UserDAO.saveParam("registdate", vo.registdate);
            }
            if (!vo.serviceDeadline.equals("")) {
                UserDAO.saveParam("serviceDeadline", vo.serviceDeadline);
            }
            vo.name = JSONUtil.getString(jsonObj, "name", "");

            // 体重有变化时记录一次体重
            HashMap<String, String> map = WeightDAO.getinstance().getWeightLastInput();
            // A new weight record with today's date is added only when an earlier record exists
            // and its weight text differs. With no earlier record, nothing is added here.
            if ((map != null) && !map.get("weight").equals(vo.weight)) {
                WeightDAO.getinstance().saveWeightInput(vo.weight, AppUtil.formatDate2(new Date()));
            }

            String appraiseurl = JSONUtil.getString(jsonObj, "appraiseurl", "");
            String tcmurl = JSONUtil.getString(jsonObj, "tcmurl", "");
            // A non-empty appraisal URL also sets reportComp to "1". The traditional-medicine URL
            // sets zhongyiComp the same way.
            if (!(appraiseurl.equals(""))) {
                UserDAO.saveParam("reportComp", "1");
                UserDAO.saveParam("reporturl", appraiseurl);
            }
            if (!(tcmurl.equals(""))) {
                UserDAO.saveParam("zhongyiComp", "1");
                UserDAO.saveParam("zhongyiurl", tcmurl);
            }
            UserDAO.save(vo);
            // 设置为已注册
            SettingDAO.setRegisted(JSONUtil.getString(jsonObj, "loginPwd", null), true);


            UserDAO.saveForRegistOK(result.jsonObj);

            JSONObject json = JSONUtil.getJsonObj(jsonObj, "sportinfo");
            // 保存运动服务信息

            UserDAO.saveParam("achieveDays",
                    JSONUtil.getInt(json, "achieveDays", 0));
            UserDAO.saveParam("achieveWeeks",
                    JSONUtil.getInt(json, "achieveWeeks", 0));
            UserDAO.saveParam("daysLeft", JSONUtil.getInt(json, "daysLeft", 0));
            UserDAO.saveParam("daysRatio", JSONUtil.getInt(json, "daysRatio", 0));
            UserDAO.saveParam("serviceDays", JSONUtil.getInt(json, "serviceDays", 0));
            UserDAO.saveParam("shdAchvDays", JSONUtil.getInt(json, "shdAchvDays", 0));
            UserDAO.saveParam("weeksLeft", JSONUtil.getInt(json, "weeksLeft", 0));
            UserDAO.saveParam("weeksRatio", JSONUtil.getInt(json, "weeksRatio", 0));
            UserDAO.saveParam("orgName", JSONUtil.getString(json, "orgName", ""));
            UserDAO.saveParam("explain", JSONUtil.getString(json, "explain", ""));

            // 健币刷新
            JSONObject jsonScore = JSONUtil.getJsonObj(jsonObj, "account");
            UserDAO.saveParam("meScore", JSONUtil.getInt(jsonScore, "score", 0));

            // weekDetail
            String weekStr = "";
            JSONArray jsonArr = JSONUtil.getJsonArray(jsonObj, "weekDetail");
            // Week ids are joined with '-': ids 3, 4 and 7 build "3-4-7-", then the trailing dash
            // is cut to "3-4-7". An empty array saves "", and a null array saves nothing.
            if (jsonArr != null) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    int weekId = jsonArr.getJSONObject(i).getInt("weekid");
                    weekStr += weekId + "-";
                }
                if (weekStr.length() > 0)
                    weekStr = weekStr.substring(0, weekStr.length() - 1);
                UserDAO.saveParam("weekStr", weekStr);
            }

            ActionUtil.sendBroadcast(ActionUtil.ACTION_USERINFO_FETCHED);
        }
    }

    @Override
    public void onUIExec(CmdResult result) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            // The command label travels in obj, and what is 1 on success or 0 on failure.
            msg.obj = "获取基本信息";
            if (result.isOk) {
                msg.what = 1;
                msg.setData(AppUtil.getStringAsABundle(result.msg, "message"));
                handler.sendMessage(msg);
            } else {
                msg.what = 0;
                msg.setData(AppUtil.getStringAsABundle(result.msg, "message"));
                handler.sendMessage(msg);
            }
        }
    }

}
