/*
 * Uploads one day of movement-sensor data per round and chains rounds until nothing is pending.
 * execute picks a date from the sensor store and keeps that day's leading records whose times lie
 * within two minutes of each other. The request tags those records 2; a successful reply tags them
 * 1, starts another round when more data waits, and stores the server's guide, ratios, feedback
 * and link. The Handler then receives UPLOAD_SUCCESS or UPLOAD_FAILED with a message and the date.
 */
package com.talledex.zjjk.cmd.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.FeedBackDAO;
import com.talledex.zjjk.db.HealthGuideDAO;
import com.talledex.zjjk.db.LogDAO;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.utils.ActionUtil;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.utils.SettingDAO;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.vo.FeedBackVo;
import com.talledex.zjjk.vo.GuideVo;
import com.talledex.zjjk.vo.SensorDataVo;
import com.talledex.zjjk.vo.SportResultVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 定时上传健康运动数据
 * 
 */
public class Cmd05 extends DefaultCmdImpl {

	/**
	 * Keys of the map from SensorDAO.getDateList; dates from dirtyList are queried with tag 2 and
	 * dates from noUpList with tag 0.
	 */
	public static final String str_dirtyList = "dirtyList";
	public static final String str_noUpList = "noUpList";
	public static final int UPLOAD_SUCCESS = 51;
	public static final int UPLOAD_FAILED = 50;

	private Handler mHandler;
	/**
	 * True when another round should follow; recvTextOnBkExec then calls execute again.
	 */
	boolean isHasMore;
	/**
	 * Copied from vo.cdate while the request is built and returned in the Handler bundle.
	 */
	private String cDate;

	private Cmd05(boolean isHasMore, SportResultVo vo, List<SensorDataVo> list, Handler handler) {
		this.isHasMore = isHasMore;
		this.vo = vo;
		this.list = list;
		mHandler = handler;
	}

	SportResultVo vo;
	List<SensorDataVo> list;

	public synchronized static void execute(Handler handler) {
		Map<String, List<Integer>> map = SensorDAO.getInstance().getDateList();
		String cDate = "";
		List<SensorDataVo> list = null;
		int stime = 0;
		boolean isHasMore = false;

		int upTag = 0;
		// If the map exists but both lists are null, cDate stays empty and records with tag 0 are
		// queried for it.
		if (map != null) {
			List<Integer> dList = map.get(str_dirtyList);
			List<Integer> nList = map.get(str_noUpList);
			// dirtyList wins when both lists exist, and isHasMore is set if it holds a second date
			// or noUpList exists, so the not-uploaded dates follow in later rounds.
			if (dList != null) {
				if (dList.size() > 0) {
					cDate = dList.get(0) + "";
				}
				if (dList.size() > 1 || nList != null) {
					isHasMore = true;
				}
				upTag = 2;// 标记为已经处理过了
			} else if (nList != null) {
				if (nList.size() > 0) {
					cDate = nList.get(0) + "";
				}
				if (nList.size() > 1) {
					isHasMore = true;
				}
				upTag = 0;// 2 upload,0 not upload
			}

			// 根据日期查询出数据
			list = SensorDAO.getInstance().getNotUpSensorDataList(cDate, upTag);
		} else {
			// With no map, today's date is sent with start and end time 2 × 3600 = 7200 s and the
			// placeholder payload "0,".
			Date date = new Date();
			cDate = AppUtil.formatDate2(date);
			stime = 2 * 3600 + 0 * 60 + 0;

		}

		SportResultVo vo = SensorDAO.getInstance().getSportResultVo(cDate);
		if (vo == null) {
			vo = new SportResultVo();
			vo.cdate = cDate;
			vo.stars = 0;
			vo.energy = 0;
			vo.totalStepCount = 0;
		}

		List<SensorDataVo> upData = null;
		if (list != null) {
			upData = calcuSportData(vo, list);
		} else {
			// 如果为新的一天，则赋值0
			vo.stime = stime;// 7200 = 2h
			vo.etime = stime;
			vo.data = zeroData;
		}

		// If calcuSportData stopped at a gap, the day still has unsent records, so another round
		// is scheduled; for example, 10 records with a break after the fourth give 4 < 10.
		if ((!isHasMore) && list != null && upData != null && upData.size() < list.size()) {
			isHasMore = true;
		}

		ICmdCallback cmdCallBack = new Cmd05(isHasMore, vo, upData, handler);
		CmdTemplate.runCmd(CmdConst.CMD_UPLOAD_DATA, "定时上传运动数据", cmdCallBack, true);
	}

	/**
	 * 根据一天的数据来计算出要上传的数据
	 * 
	 * @param vo
	 * @param list
	 * @return
	 */
	private static List<SensorDataVo> calcuSportData(SportResultVo vo, List<SensorDataVo> list) {
		// Keeps records from the start of list while each sTime is within 120 s of the previous
		// one and stops at the first larger gap; the kept energies become vo.data, each followed
		// by a comma. For example, sTime 100, 160, 300 keeps the first two (gap 60) and stops at
		// 300 (gap 140), giving "e1,e2,". vo.stime becomes the first record's sTime.
		List<SensorDataVo> upList = new ArrayList<SensorDataVo>();
		StringBuilder sb = new StringBuilder();

		int listSize = list.size();
		int stime = 0;
		for (int i = 0; i < listSize; i++) {
			SensorDataVo sensorDataVo = list.get(i);
			if (i == 0) {// 第一个
				vo.stime = sensorDataVo.sTime;
				stime = sensorDataVo.sTime;
				sb.append(sensorDataVo.energy);
				sb.append(",");

				upList.add(sensorDataVo);
			} else {
				if (sensorDataVo.sTime - stime <= 2 * 60) { // 两分钟
					stime = sensorDataVo.sTime;
					sb.append(sensorDataVo.energy);
					sb.append(",");

					upList.add(sensorDataVo);

				} else {// 其余的不处理
					break;
				}
			}
		}

		vo.data = sb.toString();

		return upList;
	}

	public void buildDataOnBkExec(CmdParams cmdParams, final JSONObject jsonObj) throws Exception {
		cDate = vo.cdate;
		jsonObj.put("cdate", vo.cdate);
		jsonObj.put("stime", vo.stime);
		jsonObj.put("data", vo.data);
		jsonObj.put("tsteps", vo.totalStepCount);
		// weight is added only for real data, not for the "0," placeholder.
		if (!vo.data.equals(zeroData)) {
			jsonObj.put("weight", SensorDataVo.getWeight(vo.cdate));
		}

		// 设置记录为已经上传过了
		if (list != null) {
			// Tag 2 is set before the request goes out and raised to 1 only after a successful
			// reply, so records of a failed upload keep tag 2, the tag execute queries for
			// dirtyList dates.
			SensorDAO.getInstance().tagUpload(list, 2);
		}
	}

	private static final String zeroData = "0,";

	@Override
	public void recvTextOnBkExec(CmdResult cmdResult) throws Exception {

		if (cmdResult.isOk) {// 上传成功

			// 设置记录为已经上传成功了
			if (list != null) {
				SensorDAO.getInstance().tagUpload(list, 1);
			}

			// msg is cleared for intermediate rounds and carries the completion text only on the
			// last one.
			if (isHasMore) {
				cmdResult.msg = "";
				execute(mHandler);
			} else {
				cmdResult.msg = "本地数据上传完成！";
			}

		}

		if (cmdResult.isOk) {
			if (ProductInfo.IS_WRITE_LOG) {
				LogDAO.getInstance().save("3", "send data ok");
			}
		}

		if (cmdResult.isOk) {
			SportResultVo guideVo1 = SportResultVo.parseJsonObj(cmdResult.jsonObj);
			GuideVo guideVo2 = GuideVo.parseJsonObj(cmdResult.jsonObj);

			Calendar date = Calendar.getInstance();
			String today = AppUtil.formatDate2(date);
			String sensorUploadCDate = JSONUtil.getString(cmdResult.jsonObj, "cdate", null);

			String defeatRatio = String.valueOf(JSONUtil.getDouble(cmdResult.jsonObj, "defeatRatio", 0.0));
			String defeatRatio_all = String.valueOf(JSONUtil.getDouble(cmdResult.jsonObj, "defeatRatio_all", 0.0));

			SettingDAO.saveParam("defeatRatio", defeatRatio);
			SettingDAO.saveParam("defeatRatio_all", defeatRatio_all);
			// Status-bar text, tab switch, survey and link handling run only when the reply's
			// cdate equals today; the guide and feedback are stored for any date.
			final boolean isNowGuide = today.equals(sensorUploadCDate);// 是否是当天的健康推送
			if (AppUtil.isNotEmpty(guideVo1.guide)) {
				if (isNowGuide)
					AppUtil.sendStatusBarMsg(0, 0, guideVo1.guide, 0);

				long cTime = new Date().getTime();
				if (guideVo1.guide != null && !guideVo1.guide.equals("")) {
					guideVo2.type = guideVo1.type;
					guideVo2.text = guideVo1.guide;
					guideVo2.cTime = cTime;
					guideVo2.isRead = 1;
					guideVo2.time = AppUtil.formatDate2(new Date());

					HealthGuideDAO.getInstance().save(guideVo2);
				}

				if (guideVo1.feedback != null) {
					FeedBackVo feedBackVo = FeedBackVo.parseJsonObjFeedback(guideVo1.feedback);
					feedBackVo.creatTime = cTime + "";
					if (AppUtil.isNotEmpty(feedBackVo.qid)) {
						FeedBackDAO.save(feedBackVo);
					}
				}
				
				if(isNowGuide){
					AppUtil.sendMsgSwitchTab(0);
				}
				

			}

			if (isNowGuide) {
				if (guideVo1.hassurvey == 1) {
					Cmd16.execute();
				}
			}

			if (isNowGuide) {
				if (guideVo1.url != null) {
					String title = JSONUtil.getString(guideVo1.url, "title", "");
					String url = JSONUtil.getString(guideVo1.url, "address", "");
					// The stored link gets "&imei=" and the device id appended before the
					// ACTION_URL broadcast announces it.
					SettingDAO.saveCommonString(url + "&imei=" + SettingDAO.getImei(), "cmd03_url");
					SettingDAO.saveCommonString(title, "cmd03_title");
					ActionUtil.sendBroadcast(ActionUtil.ACTION_URL);
				}
			}

		}

	}

	@Override
	public ExecutorService getThreadPool() {
		// 返回一个单一线程的线程池用于排序执行命令
		return ThreadPool.getSinglePoolForCmd03();
	}

	@Override
	public void onUIExec(CmdResult cmdResult) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			if (cmdResult.isOk) {
				msg.what = UPLOAD_SUCCESS;
			} else {
				msg.what = UPLOAD_FAILED;
			}
			Bundle b = new Bundle();
			// A failure with no server message gets a default text, while a success may carry a
			// null or empty message.
			if (cmdResult.msg == null && !cmdResult.isOk) {
				cmdResult.msg = "上传失败！请稍候再试！";
			}
			b.putString("message", cmdResult.msg);
			b.putString("date", cDate);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 用于测试
	 * 
	 * @param handler
	 */
	public static void testUpload(Handler handler) {
		execute(handler);
	}
}
