/*
 * Fetches ranking information and saves it for either friends or the current user, chosen by type.
 * execute stores the Handler and type on a new instance and returns the Future from
 * CmdTemplate.runCmd. buildDataOnBkExec adds type to the parent's request data. recvTextOnBkExec
 * stores friend rankings for type 21 and the user's own ranking fields for type 1. onUIExec then
 * tells the Handler which kind of data arrived, or that the call failed.
 */
package com.talledex.zjjk.cmd.impl;

import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.FriendDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.vo.RankVo;
import com.talledex.zjjk.vo.UserVo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取排名信息
 */
public class Cmd11 extends DefaultCmdImpl {

    private Handler handler;
    /**
     * 21 selects friend rankings and 1 selects the user's own ranking. Both the reply handling and
     * the message code in onUIExec branch on it.
     */
    private int type;

    public Cmd11(Handler handler, int type) {
        this.handler = handler;
        this.type = type;
    }

    public static Future<?> execute(Handler handler, int type) {
        ICmdCallback executor = new Cmd11(handler, type);
        return CmdTemplate.runCmd(CmdConst.CMD_0x11, "获取排名信息", executor, true);
    }

    @Override
    public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
        super.buildDataOnBkExec(params, jsonObj);
        // A type of 0 leaves the key out of the request.
        if (type != 0) {
            jsonObj.put("type", type);
        }
    }

    @Override
    public void recvTextOnBkExec(CmdResult result) throws Exception {

        if (result.isOk) {
            JSONObject jsonObj = result.jsonObj;
            // Logs the whole reply at error level.
            Log.e("排名", jsonObj.toString());
            Time time = new Time();
            time.setToNow();
            if (type == 21) {
                // 关注的好友
                List<RankVo> rankScoreList = new ArrayList<RankVo>();
                        JSONArray jsonArrDay_s = JSONUtil.getJsonArray(jsonObj, "dRanking_f");
                        for (int i = 0; i < jsonArrDay_s.length(); i++) {
                            RankVo vo = new RankVo();
                            JSONObject jsonObject = jsonArrDay_s.getJSONObject(i);
                            // 名次
                            vo.rank = JSONUtil.getInt(jsonObject, "rank", 0);
                            // Missing fields fall back to "0" or 0, so a partly filled entry still
                            // becomes a RankVo.
                            vo.star = JSONUtil.getString(jsonObject, "star", "0");
                            // 好友ID
                            vo.anchiveid = JSONUtil.getString(jsonObject, "anchiveid", "0");
                            vo.steps = JSONUtil.getInt(jsonObject, "steps", 0);
                            vo.longesttime = JSONUtil.getInt(jsonObject, "longesttime", 0);
                            // Because a missing anchiveid defaults to "0", this drops only entries
                            // whose anchiveid is an explicit empty string.
                            if (!vo.anchiveid.equals("")) {
                                rankScoreList.add(vo);
                            }
                        }
                        // An empty list is not written, so FriendDAO keeps its earlier rankings
                        // when no usable entry arrives.
                        if (rankScoreList.size() != 0) {
                            FriendDAO.getInstance().setFriendRanking(rankScoreList);
                        }

            }
            if (type == 1) {
                JSONObject myRanking = JSONUtil.getJsonObj(jsonObj, "myranking_s");
                // The stored user is read only to save its sex again below.
                UserVo vo = UserDAO.getUserVo();
                        // 我的排名信息
                        UserDAO.saveParam("vo.steps", JSONUtil.getInt(myRanking, "steps", 0));
                        UserDAO.saveParam("vo.longesttime",
                                JSONUtil.getInt(myRanking, "longesttime", 0));
                        // 名次
                        UserDAO.saveParam("vo.rank", JSONUtil.getInt(myRanking, "dailyRank", 0));
                        UserDAO.saveParam("vo.stars",
                                JSONUtil.getString(myRanking, "dailyStar", "0"));
                        // 昵称
                        UserDAO.saveParam("vo.nickName",
                                JSONUtil.getString(myRanking, "nickname", "0"));
                        UserDAO.saveParam("vo.sex", vo.sex);
                        // The avatar URL comes from local settings, and the head image name is
                        // always "headr.png", whatever the reply holds.
                        UserDAO.saveParam("vo.headimgurl",BaseDAO.getSettingString("headimgurl",""));
                        UserDAO.saveParam("vo.headName","headr.png");
            }
            
        }
    }

    @Override
    public void onUIExec(CmdResult result) {
        super.onUIExec(result);

        // Without a Handler the result is not reported to the UI.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            if (result.isOk) {
                // 1 means friend rankings and 2 means the user's own ranking. A success for any
                // other type sets no what value here.
                if (type == 21) {
                    msg.what = 1;
                }else if(type == 1){
                    msg.what = 2;
                }
            } else {
                msg.what = 0;
            }
            msg.setData(AppUtil.getStringAsABundle(result.msg, "message"));
            handler.sendMessage(msg);
        }
    }
}
