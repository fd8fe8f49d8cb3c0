package com.talledex.zjjk.vo;

import com.talledex.zjjk.utils.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 运动目标（获取常用信息的sportadvice）
 */
public class SportAdviceVo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String begindate = ""; // 目标开始日期 yyyyMMdd
	public int stars; // 目标星数
	public int energy;
	public int activity;
	public int sporttime;
	public int times;
	public int excess; // 超星数
	public String msg = "";
	public boolean isHasNewTarget; // 是否新目标

	/**
	 * Missing keys give 0 or empty strings.
	 */
	public static SportAdviceVo parseJsonObj(JSONObject jsonObj)
	{
		SportAdviceVo vo = new SportAdviceVo();
		vo.begindate = JSONUtil.getString(jsonObj, "begindate", "");
		vo.stars = JSONUtil.getInt(jsonObj, "stars", 0);
		vo.energy = JSONUtil.getInt(jsonObj, "energy", 0);
		vo.activity = JSONUtil.getInt(jsonObj, "activity", 0);
		vo.sporttime = JSONUtil.getInt(jsonObj, "sporttime", 0);
		vo.times = JSONUtil.getInt(jsonObj, "times", 0);
		vo.excess = JSONUtil.getInt(jsonObj, "excess", 0);
		vo.msg = JSONUtil.getString(jsonObj, "msg", "");
		return vo;
	}
}
