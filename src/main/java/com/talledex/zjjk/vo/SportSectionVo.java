/*
 * Records one sport section of a given Type, with duration, intensity, energy, start and end
 * times, and two text buffers. Both constructors stamp mDate from the creation moment through
 * setDate.
 */
package com.talledex.zjjk.vo;

import com.talledex.zjjk.utils.AppUtil;

import java.io.Serializable;
import java.util.Date;

/**
 *主要用于记录传感器计算步数过程中存储的有效运动片段
 * 
 */
public class SportSectionVo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int type;  //1.小于3met 2.大于6met 
	public int duration = 0;  //持续时长
	public int sportIntensity = 0;
	public int sportEnergy = 0;  //能量值
	public int startTime;
	public int endTime;
	public String mDate;
	/**
	 * Captured when the object is built, so setDate always yields the creation date, even if
	 * called later.
	 */
	private Date today = new Date();
	/**
	 * Neither builder is created in this class. reset dereferences both, so they must be assigned
	 * before reset is called, or it throws NullPointerException.
	 */
	public StringBuilder sportData;
	public StringBuilder sportTimes;
	
	
	public SportSectionVo(int type){
		this.type = type;
		setDate();
	}

	public SportSectionVo(){
		setDate();
	}
	

	/**
	 * Values for the type field. 3 and 4 go beyond the two listed beside that field.
	 */
	public static class Type{
		public static final int LESSTHAN3MET = 1;       //小于3METS
		public static final int MORETHAN6MET = 2;       //大于6METS
		public static final int TIMETOOLONGSPORT = 3;
		public static final int EFFECTSPORT = 4;
	}


	public void setDate(){
		mDate = AppUtil.formatDate2(today);
	}	
	
	/**
	 * 重置
	 */
	public void reset(){
		sportData.delete(0, sportData.length());
		sportTimes.delete(0, sportTimes.length());
		startTime = 0;
		duration = 0;
		sportEnergy = 0;
	}
}
