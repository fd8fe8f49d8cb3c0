/*
 * Holds a sport result. parseJsonObj copies twelve keys from JSON: flag, energy, stars, vfile,
 * guide, type, image, cdate, sportdata, hassurvey, feedback and url. The effect counters, stime,
 * etime, totals, data and guidCount are left at their defaults by this parser.
 */
package com.talledex.zjjk.vo;

import com.talledex.zjjk.utils.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class SportResultVo implements Serializable
{
	public int flag;// 0运动成功 147未提交 1-106运动无效
	public int energy = 0;// 热量能量值
	public float stars = 0;// 星星数
	public int vfile = 0;// 分享文件是否上传成功
	public String guide;// 文字引导
	public int type = 0;// 1星星数不兑换，2星星数兑换
	public int image = 0;// 图片方式：0表示运动图片，1表示星运动图片，2表示小金猪图片
	public String cdate;// 运动日期
	public int sportdata;// 其他数据：0表示无其他数据，1表示有步数等其他数据，客户端判断弹出其他数据布局
	public int hassurvey;// 0表示不开启反馈调查，1表示开启反馈调查
	public JSONObject feedback;// 反馈调查
	public JSONObject url; // 链接 ："otitle":标题 "url":地址 "imgid":图片id
	public int effectNumberTimes = 0;//有效的个数
	public int effectTimesSum = 0;//有效次数
	public int effectSport_10min = 0;//连续10min 有效运动  1 是 0 无
	public int effectSport_20min = 0;//连续20min 有效运动   1 是 0 无
	public int maxEffectTime =0;
	public int stime; //开始时间(时间点)
	public int etime; //结束时间(时间点)
	/**
	 * long, unlike the other counters, which are int.
	 */
	public long totalStepCount = 0;//总步数 
	public int totalTime = 0; //总时间
	public String data;
	public int guidCount;// 0表示不开启收藏，1表示开启收藏

	public static SportResultVo parseJsonObj(JSONObject jsonObj) throws Exception
	{
		SportResultVo vo = new SportResultVo();
		vo.flag = JSONUtil.getInt(jsonObj, "flag", 0);
		vo.energy = JSONUtil.getInt(jsonObj, "energy", 0);
		// It is read through getInt, so the float field only ever receives a whole number widened
		// to float.
		vo.stars =	JSONUtil.getInt(jsonObj, "stars", 0);
		vo.vfile = JSONUtil.getInt(jsonObj, "vfile", 0);
		vo.guide = JSONUtil.getString(jsonObj, "guide", "");
		vo.type = JSONUtil.getInt(jsonObj, "type", 0);
		vo.image = JSONUtil.getInt(jsonObj, "image", 0);
		vo.cdate = JSONUtil.getString(jsonObj, "cdate", "");
		vo.sportdata = JSONUtil.getInt(jsonObj, "sportdata", 0);
		vo.hassurvey = JSONUtil.getInt(jsonObj, "hassurvey", 0);
		// feedback and url stay as unparsed JSONObject values. No default is passed, so what
		// happens when a key is absent is up to JSONUtil.
		vo.feedback = JSONUtil.getJsonObj(jsonObj, "feedback");
		vo.url = JSONUtil.getJsonObj(jsonObj, "url");
		return vo;
	}
}
