/*
 * Serializable entry for one scenery display linked to a sport segment, holding its text, its
 * timing in seconds of the day, a step count, read and star flags, and a location kept as strings
 * that default to "0".
 */
package com.talledex.zjjk.calculator.model;

import com.talledex.zjjk.utils.AppUtil;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 运动风景展示的实体类
 * 
 *
 */
public class SportShow implements Serializable {

	private static final long serialVersionUID = 1L;
	public long id;
	//#风景介绍文字
	public String text;
	public SportSection section;
	//#创建时在当天中的秒数
	public int stime=(int) AppUtil.getSecondForDay(Calendar.getInstance().getTimeInMillis());
	//#运动类型
	public int type;
	public String sportDate;
	//#计步开始时间点，秒数
	public int validStartTime = 0;
	//#计步结束时间点，秒数
	public int endTime = 0;
	
	//#进行时显示的步数值
	public int steps = 0;
	//#是否已读
	public int isRead = 0;
	//#是否已获取到达
	public int hasStar = 0;
	//#地理位置信息（经纬度）
	public String latitude = "0";
	public String longitude = "0";
}
