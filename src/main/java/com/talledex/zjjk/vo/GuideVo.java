/*
 * Holds one guide entry. parseJsonObj fills only title and typeString, from the "title" and
 * "typestr" keys, and leaves every other field at its Java default.
 */
package com.talledex.zjjk.vo;

import com.talledex.zjjk.utils.JSONUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class GuideVo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public long id;
	public int type;
	public String text;
	public String strTime;
	public String time;
	public int achvDays;
	public long cTime;
	public long topTime;
	public int isRead; //是否更新过
	public Date createTime;
	/**
	 * Both strings start as "" rather than null, so a new instance has non-null text here even
	 * before parsing.
	 */
	public String title = "";
	public String typeString = ""; // 类型

	/**
	 * id, type, text, the times, achvDays, isRead and createTime are not read from JSON here.
	 */
	public static GuideVo parseJsonObj(JSONObject jsonObj)
	{
		GuideVo vo = new GuideVo();
		vo.title = JSONUtil.getString(jsonObj, "title", "");
		vo.typeString = JSONUtil.getString(jsonObj, "typestr", ""); // 类型
		return vo;
	}

}
