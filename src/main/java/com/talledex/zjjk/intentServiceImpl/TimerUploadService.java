/*
 * Periodic job that works in a fixed order. It clears upload flags, sends registration through
 * Cmd05, and uploads pending action codes with Cmd30. It waits for Cmd36's today-ranking future
 * before Cmd4A requests the weekly ranking. It then records a sedentary reminder and may post the
 * weekly summary. Any exception in the upload and ranking block is printed, and the later steps
 * still run.
 */
package com.talledex.zjjk.intentServiceImpl;

import com.talledex.zjjk.calculator.YHKY_Util;
import com.talledex.zjjk.calculator.model.SportShow;
import com.talledex.zjjk.cmd.impl.Cmd05;
import com.talledex.zjjk.cmd.impl.Cmd30;
import com.talledex.zjjk.cmd.impl.Cmd36;
import com.talledex.zjjk.cmd.impl.Cmd4A;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.intentService.ALongRunningBroadcastServcie;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.vo.ActionCodeVo;
import com.talledex.zjjk.vo.FriendVo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimerUploadService extends ALongRunningBroadcastServcie { 
	private static String tag = "InteractiveService";
	/**
	 * saveShow picks one of these reminder texts at random, indexed by YHKY_Util.getRandom over
	 * the array length.
	 */
	private String[] sedentaryStrs = 
		new String[]{ 
			"2个小时没有动啦，身体都僵硬啦，起来活动一下吧。",
			"又2个小时了，工作的太认真了，不要过度用眼，起来活动一下吧。",
			"是不是睡着了，2个小时都没动了，小心老板过来看见啊。",
			"不得不又提醒一次，2个小时没有活动啦。"
			};//久坐预警所使用的字符串

	public TimerUploadService() {
		super(tag);
	}

	@Override
	protected void excute() {
		//步骤1：清空符合条件的上传标志
		SensorDAO.getInstance().deleteUpload();
		//步骤2：获取注册信息
		Cmd05.execute(null);
		//步骤3：上传运动数据与动作指导的数据
		try{
			List<ActionCodeVo> actionCodeList = 
					ActionCodeDAO.getinstance().getActionCodeBySize();
			if(actionCodeList.size() > 0){//有数据时
				Cmd30.execute(actionCodeList);//上传历史运动数据
			}
			FriendVo friendVo = new FriendVo();
			friendVo.action = Cmd36.actionArr[5];
			// get() blocks until the today-ranking task finishes, so the weekly request starts
			// only afterwards.
			Cmd36.execute(null, friendVo).get();//获取今日排名
			Cmd4A.execute(null, null,null);//获取周排名
		}catch(Exception e){
			e.printStackTrace();
		}		
		//步骤4：发送久坐预警通知
		setSedentary();
		//步骤5：提示所有用户做周小结
		showWeekGuide();
		AppUtil.sleep(5000);//等待5秒钟
	}
	
	/**
	 * 添加久坐提醒功能 
	 */
	void setSedentary(){
		Calendar c = Calendar.getInstance();
		int stime = SensorDAO.getInstance().getLastSportSecondForToday();
		int ctime = (int)AppUtil.getSecondForDay(c.getTimeInMillis());
		// The gap between now and the last sport today must exceed 7200; for example, 37800 -
		// 28800 = 9000 qualifies.
		if(ctime - stime > 7200){
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// Hours 10 to 12 save type 3 and hours from 15 save type 4. Before 10 and at 13 or 14,
			// nothing is saved.
			if(hour >= 10 && hour <=12)//不能在下午两点生成提醒
			{
				saveShow(3); //插入数据库
			}else if(hour >= 15){
				saveShow(4); //插入数据库
			}
			
		}
	}
	
    private void saveShow(int type){
        SportShow show = new SportShow();
        show.type = type;
        show.sportDate =AppUtil.formatDate2(new Date());
        show.text = sedentaryStrs[YHKY_Util.getRandom(sedentaryStrs.length)];
        SensorDAO.getInstance().saveSportShow(show);
    }
	
	public static void showWeekGuide(){
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_WEEK);
		int hh = c.get(Calendar.HOUR_OF_DAY);
		// Returns unless it is Sunday at 20:00 or later and the weekly tag has not been set today.
		if(day != Calendar.SUNDAY || hh < 20 //星期天20点以后
				|| AppConfig.isFinishForSometimes("isWeekGuide", AppConfig.CompleteType.DAY))
			return;
		String[] dates = new String[7];
		// Collects today and the six previous dates, newest first. c moves back one day per step,
		// so it is not used for the current time afterwards.
		for(int i=0; i<7; i++){
			dates[i] = AppUtil.formatDate2(c);
			c.add(Calendar.DAY_OF_YEAR,-1);
		}
		double stars = SensorDAO.getInstance().getWeekStars(dates);//获取周星数
		String defeatRatio_all= SettingDAO.getSettingString("defeatRatio_all","0");
		double def = Double.parseDouble(defeatRatio_all);//获取击败比例
		String guide;
		// A value below 10 uses the regret text and one above 50 the praise text. 10 to 50
		// inclusive uses the middle text; for example, "35" parses to 35.0.
		if(def < 10)
			guide = String.format("很遗憾！您这周运动了%.1f颗星，只超过了%s的用户。", stars, defeatRatio_all+"%");
		else if(def > 50)
			guide = String.format("太棒啦！您这周运动了%.1f颗星，超过了%s的用户", stars, defeatRatio_all+"%");
		else
			guide = String.format("不错哦！您这周运动了%.1f颗星，超过了%s的用户。", stars, defeatRatio_all+"%");
		AppUtil.sendStatusBarMsg_weekGuide(30, 31, guide);//在状态栏上提示周小结
		// The tag is set after posting, so later runs the same day return early at the guard
		// above.
		AppConfig.setCompleteTag("isWeekGuide", AppConfig.CompleteType.DAY);
	}
}
