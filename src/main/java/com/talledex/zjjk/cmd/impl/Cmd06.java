/*
 * Asks the server for an exercise guidance summary, either with no arguments or for a given guide
 * type and date, and stores what comes back. Each static execute builds an instance holding stype
 * and date and hands it to CmdTemplate.runCmd under CMD_SPORT_DATA. buildDataOnBkExec writes those
 * two fields into the request. On success, recvTextOnBkExec copies the guide text into a GuideVo,
 * saves guides of type above 1 through SensorDAO, and sets the completion tag for the matching
 * period. If the reply has a url object, its address and title are saved to settings and
 * ACTION_URL is broadcast.
 */
package com.talledex.zjjk.cmd.impl;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.GuideVo;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 获取昨日运动总结
 */
public class Cmd06 extends DefaultCmdImpl {

    /**
     * Sent as stype and copied into the saved guide. The no-argument execute leaves it 0 and date
     * null, so the request carries only stype 0, no guide is saved through SensorDAO and no
     * completion tag is set.
     */
    private int stype;
    private String date;
    
	/**
	 * 请求获取昨日的总结
	 */
	public synchronized static void execute() {
		ICmdCallback executor = new Cmd06();
		CmdTemplate.runCmd(CmdConst.CMD_SPORT_DATA, "获取昨日运动总结", executor, true);
	}

	 /**
     * 取得指定日期的运动指导
     */
    public static void execute(int stype, String date) {
        ICmdCallback executor = new Cmd06(stype, date);
        CmdTemplate.runCmd(CmdConst.CMD_SPORT_DATA, "获取昨日运动总结", executor, true);
    }
	
    private Cmd06() {}
    
    private Cmd06(int stype, String date) {
        this.stype = stype;
        this.date = date;
    }

    @Override
	public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
	    jsonObj.put("stype", stype);
	    // With no date the sdate key is left out of the request.
	    if (date != null) jsonObj.put("sdate", date);
	}

	@Override
	public void recvTextOnBkExec(CmdResult result) throws Exception {
		if (result.isOk) {
            JSONObject jsonObejct = result.jsonObj;
            // org.json getString throws when guide is absent, which ends this handler before the
            // url block runs.
            String guide = jsonObejct.getString("guide");// 指导
            int achvDays = JSONUtil.getInt(jsonObejct, "achvDays", 0);
            JSONUtil.getInt(result.jsonObj, "type", 1);

            JSONObject url = JSONUtil.getJsonObj(jsonObejct,"url");

            GuideVo guideVo = GuideVo.parseJsonObj(result.jsonObj);

            long cTime = new Date().getTime();
            // An empty guide skips saving and tags, but the url block below still runs.
            if (AppUtil.isNotEmpty(guide)) {
                guideVo.type = stype;
                guideVo.text = guide;
                guideVo.cTime = cTime;
                guideVo.achvDays = achvDays;
                guideVo.time = AppUtil.formatDate2(new Date());
                
                // 周、月、季指导单独保存
                if (guideVo.type > 1) {
                    if (guideVo.type == 2) {
                        // With no date, the weekly guide is dated seven days before the Calendar
                        // from AppConfig.getMonday(); an explicit date is stored exactly as given.
                        // Types 3 and 4 keep today's date set above.
                        if (date == null) {
                            // 上周一
                            Calendar c = AppConfig.getMonday();
                            c.add(Calendar.DAY_OF_YEAR, -7);
                            guideVo.time = AppUtil.formatDate2(c);
                        } else {
                            guideVo.time = date;
                        }
                    }
                    SensorDAO.getInstance().saveWeekGuide(guideVo);
                }

                
                // 开始同步更新日周月季指导信息
                if (stype == 1) {
                    AppConfig.setCompleteTag("guideForDay", AppConfig.CompleteType.DAY);
                } else if (stype == 2) {
                    // A request for a chosen date leaves the guideForWeek tag as it was.
                    if (date == null) {
                        AppConfig.setCompleteTag("guideForWeek", AppConfig.CompleteType.WEEK);
                    }
                } else if (stype == 3) {
                    AppConfig.setCompleteTag("guideForMonth", AppConfig.CompleteType.MONTH);
                } else if (stype == 4) {
                    AppConfig.setCompleteTag("guideForSeason", AppConfig.CompleteType.SEASON);
                }
            }

            if(url != null){
                String title = JSONUtil.getString(url,"title","");
                // The imei is joined with '&', so it extends a query string already in the
                // address; with no address the stored value starts with "&imei=".
                SettingDAO.saveCommonString(JSONUtil.getString(url,"address","")+"&imei="+SettingDAO.getImei(),"cmd03_url");
                SettingDAO.saveCommonString(title,"cmd03_title");
                ActionUtil.sendBroadcast(ActionUtil.ACTION_URL);
            }
		}
	}
	
}
