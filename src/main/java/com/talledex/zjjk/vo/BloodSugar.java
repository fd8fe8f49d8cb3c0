package com.talledex.zjjk.vo;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * 血糖测量值
 */
public class BloodSugar implements Serializable
{
	private static final long serialVersionUID = 1L;
	public long id;
	public int mark; // 测量时段
	public double bValue; // 血糖值
	public String mDate; // 日期 yyyyMMdd
	public String mTime; // 时间 HH:mm
	public JSONArray jsonArr; // 批量上传的数据，为null时上传单条
}
