/*
 * Daily reset job. excute clears the stored day totals through clearYesterdayData, logs the reset
 * when logging is on, and deletes the debug log on the 1st and 15th. clearYesterdayData marks the
 * day as cleared, resets meal, score and goal settings, cancels the StarFlicker timer, zeroes
 * sport results, broadcasts ACTION_RESET_ZERO, and zeroes in-memory weight and met3Energy. Both
 * public static methods can also be called without the service.
 */
package com.talledex.zjjk.intentServiceImpl;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.calculator.Constants;
import com.talledex.zjjk.db.SportResultDAO;
import com.talledex.zjjk.intentService.ALongRunningBroadcastServcie;
import com.talledex.zjjk.svc.StarFlicker;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AlarmUtil;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.SensorDataVo;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DataClearServcie extends ALongRunningBroadcastServcie {
	private static String tag = "ClearDataAsYesterday";

	public DataClearServcie() {
		super(tag);
	}

	@Override
	protected void excute() {
		clearYesterdayData();
		
		///问题自测
		if(ProductInfo.IS_WRITE_LOG){
			AppUtil.writeLog("零点清零");
		}
				
		///清空日志
		Calendar c = Calendar.getInstance();
		// Uses the day on which the job actually runs, so the log is deleted only when a run falls
		// on the 1st or the 15th.
		if (c.get(Calendar.DAY_OF_MONTH) == 1 || c.get(Calendar.DAY_OF_MONTH) == 15) {
			String fileName = AppUtil.ROOT_PATH + "debug_log.txt";
			AlarmUtil.delFile(fileName);
		}	
	}
	
	/**清空咱们记录的数据，并清空饮食记录、运动记录等数据*/
	public static void clearYesterdayData(){
		AppConfig.setCompleteTag("isClearYesterdayData", AppConfig.CompleteType.DAY);//标记已经清空
		clearMeal();
		clearScore();
		SettingDAO.saveParam("achieveTheirGoals", "0");
		StarFlicker.cancelTimer();
		SportResultDAO.clearZero();
		ActionUtil.sendBroadcast(ActionUtil.ACTION_RESET_ZERO);
		SensorDataVo.weight = 0;//清空界面体重值
		
		Constants.met3Energy = 0;//清空萤火虫数据
	}

	private static void clearScore() {
		String jsonObjOneself = SettingDAO.getSettingString("jsonObjOneSelf", "");
		// An empty string means there is no stored profile, so nothing is parsed. On JSONException
		// the error is printed and the setting is left unchanged.
		if(!jsonObjOneself.equals("")){
			try {
				JSONObject jsonObj = new JSONObject(jsonObjOneself);
				jsonObj.put("dailyRank", "0");
				jsonObj.put("dailyStar", "0");
				jsonObj.put("dailyScore", "0");
				SettingDAO.saveParam("jsonObjOneSelf", jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**清空饮食记录*/
	public static void clearMeal(){
		Date date = new Date();
		String currDate = AppUtil.formatDate2(date);
		
		BaseDAO.saveParam("todayMealHistory", "");
		
		// Sets four keys to "0": the current date string with the suffixes 0 to 3, such as the
		// date followed by "2".
		for(int i = 0; i <= 3; i++){
			BaseDAO.saveParam(currDate + i, "0");
		}
		
		BaseDAO.saveParam("BodyLoss","0");
		BaseDAO.saveParam("RealCons", "0");
		BaseDAO.saveParam("Blance", "0");
		BaseDAO.saveParam("RelaIntake", "0");	
	}
}
