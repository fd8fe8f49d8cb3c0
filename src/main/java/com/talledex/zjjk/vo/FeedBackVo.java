/*
 * Builds a survey record from JSON. parseJsonObjFeedback copies qid and qtype, then turns each
 * element of the "options" array into a three-slot array {oid, otitle, ovalue} appended to list in
 * array order.
 */
package com.talledex.zjjk.vo;

import com.talledex.zjjk.utils.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackVo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String qid;
	public String option;
	public String qtype;
	public String oid;
	public String otitle;
	public String ovalue;
	/**
	 * Each entry is a String[3] holding oid, otitle and ovalue in that order.
	 */
	public List<String[]> list = new ArrayList<String[]>();
	public String creatTime;

	public static FeedBackVo parseJsonObjFeedback(JSONObject jsonObj)
	{
		FeedBackVo vo = new FeedBackVo();
		vo.qid = JSONUtil.getString(jsonObj, "qid", "");
		vo.qtype = JSONUtil.getString(jsonObj, "qtype", "");

		JSONArray option = JSONUtil.getJsonArray(jsonObj, "options");
		// When the lookup yields null, the loop is skipped, so list stays empty and the option
		// fields stay null.
		if (option != null)
		{
			int len = option.length();
			for (int i = 0; i < len; i++)
			{
				String[] optionArr = new String[3];
				// A JSONException prints its trace and skips only that element. Fields already
				// assigned for it keep their values, but no entry is added to list.
				try
				{
					// The numeric oid is turned into text by string concatenation, so 7 becomes
					// "7". The scalar oid, otitle and ovalue fields are overwritten on each pass.
					vo.oid = option.getJSONObject(i).getInt("oid") + "";
					vo.otitle = option.getJSONObject(i).getString("otitle");
					vo.ovalue = option.getJSONObject(i).getString("ovalue");
					optionArr[0] = vo.oid;
					optionArr[1] = vo.otitle;
					optionArr[2] = vo.ovalue;
					vo.list.add(optionArr);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return vo;
	}

}
