/*
 * Uploads the profile and health values held in a UserVo as a modify-personal-info request.
 * execute stores the Handler and UserVo on a new instance before CmdTemplate.runCmd.
 * buildDataOnBkExec adds each field only when it is non-empty, converting numeric text to int or
 * double. The reply is not stored locally, and onUIExec posts a message to the Handler with what
 * set to 1 or 0 and the server message.
 */
package com.talledex.zjjk.cmd.impl;

import android.os.Handler;
import android.os.Message;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.UserVo;

import org.json.JSONObject;

/**
 * 修改基本信息 设置昵称
 */
public class Cmd14 extends DefaultCmdImpl {

    private Handler handler;
    /**
     * Both the Handler and the UserVo are used without null checks, so execute needs non-null
     * values for each.
     */
    private UserVo userVo;

    public static void execute(Handler handler, UserVo userVo) {
        ICmdCallback executor = new Cmd14();
        ((Cmd14) executor).handler = handler;
        ((Cmd14) executor).userVo = userVo;
        CmdTemplate.runCmd(CmdConst.CMD_MODIFY_PERSONINFO, "修改基本信息", executor, true);
    }

    @Override
    public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
        if (!AppUtil.isEmpty(userVo.sex)) {
            // Sex "1" is sent as 1, and any other non-empty value, such as "2" or "0", is sent as
            // 2.
            jsonObj.put("sex", "1".equals(userVo.sex) ? 1 : 2);
        }
        if (!AppUtil.isEmpty(userVo.age)) {
            // Integer.parseInt throws NumberFormatException on text such as "25.5", which ends
            // building the request. The same holds for the other numeric fields.
            jsonObj.put("age", Integer.parseInt(userVo.age));
        }
        if (!AppUtil.isEmpty(userVo.height)) {
            jsonObj.put("height", Integer.parseInt(userVo.height));
        }
        if (!AppUtil.isEmpty(userVo.weight))
        {
            jsonObj.put("weight", Double.parseDouble(userVo.weight));
        }

        // The same phone value is sent twice, under phone and under bindphone.
        if (!AppUtil.isEmpty(userVo.phone)) {
            jsonObj.put("phone", userVo.phone);
        }
        if (!AppUtil.isEmpty(userVo.phone)) {
            jsonObj.put("bindphone", userVo.phone);
        }

        // 密码
        if (!AppUtil.isEmpty(userVo.password)) {
            jsonObj.put("password", userVo.password);
        }
        // 昵称
        if (!AppUtil.isEmpty(userVo.nickName)) {
            jsonObj.put("nickname", userVo.nickName);
        }

        // 血尿酸
        if (!AppUtil.isEmpty(userVo.bua)) {
            jsonObj.put("bua", userVo.bua);
        }

        // 高压
        if (!AppUtil.isEmpty(userVo.hpressure)) {
            jsonObj.put("sbp", Integer.parseInt(userVo.hpressure));
        }
        // 低压
        if (!AppUtil.isEmpty(userVo.lpressure)) {
            jsonObj.put("dbp", Integer.parseInt(userVo.lpressure));
        }
        // 血糖
        if (!AppUtil.isEmpty(userVo.psugar)) {
            jsonObj.put("glu", Double.parseDouble(userVo.psugar));
        }

        // 血糖：空腹
        if (!AppUtil.isEmpty(userVo.asugar)) {
            jsonObj.put("clu", Double.parseDouble(userVo.asugar));
        }

        // 糖化血红蛋白
        if (!AppUtil.isEmpty(userVo.sugarblood)) {
            jsonObj.put("hbalc", Double.parseDouble(userVo.sugarblood));
        }

        if (!AppUtil.isEmpty(userVo.kb)) {
            jsonObj.put("kb", Integer.parseInt(userVo.kb));
        }

        // 总胆固醇
        if (!AppUtil.isEmpty(userVo.tc)) {
            jsonObj.put("tc", Double.parseDouble(userVo.tc));
        }

        // 患病年数
        if (userVo.diabetesYear > 0) {
            jsonObj.put("diabetesYear", userVo.diabetesYear);
        }

        // 甘油三脂
        if (!AppUtil.isEmpty(userVo.tg)) {
            jsonObj.put("tg", Double.parseDouble(userVo.tg));
        }

        // 高密度脂蛋白
        if (!AppUtil.isEmpty(userVo.hdl)) {
            jsonObj.put("hdl", Double.parseDouble(userVo.hdl));
        }

        // 低密度脂蛋白

        if (!AppUtil.isEmpty(userVo.ldl)) {
            jsonObj.put("ldl", Double.parseDouble(userVo.ldl));
        }

        // 脂肪肝程度
        if (!AppUtil.isEmpty(userVo.fatliver)) {
            jsonObj.put("fatliver", Integer.parseInt(userVo.fatliver));
        }

        // 日期去掉分隔符后上传
        if (!AppUtil.isEmpty(userVo.rdate)) {
            // Assumes three '-'-separated parts that are joined without separators, so
            // "yyyy-MM-dd" becomes "yyyyMMdd". Fewer parts throw ArrayIndexOutOfBoundsException,
            // and any parts after the third are dropped.
            String[] date = userVo.rdate.split("-");
            jsonObj.put("rdate", date[0] + date[1]+date[2]);
        }
    }

    /**
     * Nothing is saved locally from the reply, so the caller's UserVo is the only copy of the new
     * values.
     */
    @Override
    public void recvTextOnBkExec(CmdResult result) throws Exception {

    }

    @Override
    public void onUIExec(CmdResult result) {
        // obj carries the command label, and what is 1 on success or 0 on failure.
        Message msg = handler.obtainMessage();
        msg.obj = "修改基本信息";
        if (result.isOk) {
            msg.what = 1;
        } else {
            msg.what = 0;
        }
        msg.setData(AppUtil.getStringAsABundle(result.msg, "message"));
        handler.sendMessage(msg);
    }

}
