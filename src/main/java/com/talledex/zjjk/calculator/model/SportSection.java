/*
 * Serializable record of one exercise segment: its date, type, route points, and the step,
 * duration, energy and star counters filled in during calculation. All fields are public and
 * changed directly by callers. cleanValidDtas resets only the valid-movement start second,
 * duration and energy, and leaves the running totals and maxima as they are.
 */
package com.talledex.zjjk.calculator.model;

import com.amap.api.maps2d.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * 运动段对象
 *
 */
public class SportSection  implements Serializable {
	private static final long serialVersionUID = -1418249479257244816L;
	public String sportDate = null;
	public long id = 0;
	public int validSportStartSecond = 0; //有效行进开始秒数（一天中）
	public int type=0;
	public List<LatLng> list=null;
	//计算参数
	public int validCount=0;
	public int steps_total=0;
	public int validSportDuration=0; 
	public int otherSportStartSecond=0; //其他运动开始秒数（一天中）
	public int otherSportDuration=0;
	public int otherSportTime_total=0;
	public int isFinish=0;
	public int isExcess=0;
	public int lastSecond=0;
	public int validSportEnergy=0;
	public int sportEnergy=0;
	public int sportEnergy_total=0;
	public int validSportEnergy_total=0;
	public int validSportDuration_max=0;
	public float stars=0;
	public float stars_total=0;
	public String sportData = new String();
	public String sportTime = new String();
	public double weight;
	public SportSection(){
	}
	
	public void cleanValidDtas(){
		validSportDuration = 0;
		validSportEnergy = 0;
		validSportStartSecond = 0;
	}
}
