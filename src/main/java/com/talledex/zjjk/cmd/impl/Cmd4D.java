/*
 * Loads the days completed in one month (CMD_0x4D). The request sends the month string. Each entry
 * of the reply's "achvDays" array is split into month key and day by dataMap, and the list is
 * stored through HistoryRecordDAO under that month. Afterwards onUIExec tells the handler 1 with
 * the month in msg.obj, or 0 on failure.
 */
package com.talledex.zjjk.cmd.impl;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talledex.zjjk.cmd.CmdConst;
import com.talledex.zjjk.cmd.CmdParams;
import com.talledex.zjjk.cmd.CmdResult;
import com.talledex.zjjk.cmd.CmdTemplate;
import com.talledex.zjjk.cmd.DefaultCmdImpl;
import com.talledex.zjjk.cmd.ICmdCallback;
import com.talledex.zjjk.db.HistoryRecordDAO;
import com.talledex.zjjk.entity.HistoryVo;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 获取历史完成情况*/
public class Cmd4D extends DefaultCmdImpl {

	public Cmd4D(Handler handler,String month) {
		this.month=month;
		this.handler=handler;
	}
	
	public static void execute(Handler handler,String month) {
		ICmdCallback cmd = new Cmd4D(handler,month);
		CmdTemplate.runCmd(CmdConst.CMD_0x4D, "获取历史完成情况", cmd, true);
	}

	private String month;
	private Handler handler;

	@Override
	public void buildDataOnBkExec(CmdParams params, JSONObject jsonObj) throws Exception {
		super.buildDataOnBkExec(params, jsonObj);
		// The month text is sent as given and is reused as the storage key when saving the reply.
		jsonObj.put("month", month);
	}

	@Override
	public void recvTextOnBkExec(CmdResult result) throws Exception {
		super.recvTextOnBkExec(result);
		if (result.isOk) {
			JSONObject jsonObj = result.jsonObj;
			List<HistoryVo> rankScoreList = new ArrayList<HistoryVo>();
			JSONArray jsonArrDay_s = JSONUtil.getJsonArray(jsonObj,
					"achvDays");

				for (int i = 0; i < jsonArrDay_s.length(); i++) {
					String data = jsonArrDay_s.getString(i);
					HistoryVo vo = dataMap(data);
					rankScoreList.add(vo);
				}
				// An empty array leaves previously stored history for the month unchanged.
				if (rankScoreList.size() != 0) {
					HistoryRecordDAO.getInstance().setHistoryRecord(rankScoreList,month);
				}
			}
		}

		@Override
		public void onUIExec(CmdResult result) {
			super.onUIExec(result);
			if (handler != null) {
				Message msg = handler.obtainMessage();
				if (result.isOk) {
					msg.what = 1;
					// Passing the month back lets the handler know which month finished loading
					// when several requests overlap.
					msg.obj = month;
				} else {
					msg.what = 0;
				}
				msg.setData(AppUtil.getStringAsABundle(result.msg, "message"));
				handler.sendMessage(msg);
			}
		}

		@SuppressLint("UseValueOf")
		private HistoryVo dataMap(String data) {
			HistoryVo vo = new HistoryVo();
			String key = "";
			String day = "";
			try {
				key = data.substring(0, 6);
				day = data.substring(6, 8);
				Integer days = new Integer(day);
				vo.day = days;
				vo.month = key;
			} catch (Exception e) {
				Log.e("xs", key + day + Log.getStackTraceString(e));
			}

			return vo;
		}
	}
