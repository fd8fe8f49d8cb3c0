/*
 * Helpers for the sport calculation: weight-based energy thresholds, an age-based star limit, time
 * formatting, random indexes, rounding and a GPS check. The thresholds read the static
 * SensorDataVo.weight, so the weight must be loaded before they are first computed.
 */
package com.talledex.zjjk.calculator;

import android.content.Context;
import android.location.LocationManager;

import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.vo.SensorDataVo;

import java.math.BigDecimal;
import java.util.Random;

public class YHKY_Util {
	/**
	 * 根据体重获得3次代当量的能量<br>
	 */
	public static float get3MetEnergy() {
		// Weight over 10, rounded half-up to a whole number, e.g. 65 gives 6.5 and then 7.
		double dv = SensorDataVo.weight/10d;
		return new BigDecimal(dv).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	public static float get1MetEnergy() {
		// Weight over 30, kept to one decimal, e.g. 65 gives 2.1666 and then 2.2.
		double dv = SensorDataVo.weight/30d;
		return new BigDecimal(dv).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	/**
	 * 超星数 根据年龄
	 */
	public static int getExcess(){
		// The default of 16 applies under 35 and when the age is not a number; 35 to 49 gives 14,
		// 50 to 64 gives 12, and 65 and over gives 10.
		int excess=16;
		try{
			int age=Integer.parseInt(UserDAO.getUserVo().age);
			if(age<35){
				// 35岁以下保持默认值
			}else if(age>=35 && age<50 ){
				excess=14;
			}else if(age>=50 && age<65 ){
				excess=12;
			}else{
				excess=10;
			}	
		}catch(NumberFormatException e){}
		return excess;
	}
	
	/**
	 *根据秒数获取HH:mm格式时间
	 */
	public static String getTimeString(int sencond) {
		// Seconds are dropped, e.g. 3725 gives 01:02.
		int hh=sencond/3600;
		int mm=sencond%3600;		
		mm=mm/60;
		StringBuilder time=new StringBuilder();
		if(hh<10){
			time.append("0");
		}
		time.append(hh);
		time.append(":");
		if(mm<10){
			time.append("0");
		}
		time.append(mm);
		return time.toString();
	}

	/**
	 *根据分钟数获取00:mm格式时间
	 */
	public static String getTimeStringFromMinute(int minute) {
		String d ="";
		if (minute<60) {
			if (minute>=10) {
				d="00:"+minute;
			}else{
				d="00:0"+minute;
			}
		}else{
			// Hours are not zero-padded, e.g. 125 gives "2:05", while 5 gives "00:05".
			int mi=minute%60;
			if (mi>=10) {
				d=minute/60+":"+mi;
			}else{
				d=minute/60+":0"+mi;
			}
		}
		return d;
	}

	public static int getRandom(int n) {
		Random random = new Random();
		// Returns 0 to n-1, so n must be positive.
		return random.nextInt(n);
	}
	/**
	 * 向下取整
	 */
	public static int getRoundDown(double s){
		// Rounds toward negative infinity, e.g. 2.9 gives 2 and -0.5 gives -1.
		return (int)Math.floor(s);
	}
	/**
	 * 小数点一位
	 */
	public static float getFloat_1(double value){
		// valueOf rounds the decimal that the double prints as (1.15, not 1.1499...)
		BigDecimal b = BigDecimal.valueOf(value);
		return  b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	/**
	 * 获取GPS许可
	 */
	public static final boolean isGPSOpen(Context context) {
		LocationManager locationManager
		= (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启
		if (locationManager.isProviderEnabled(LocationManager
				.GPS_PROVIDER)) {
			return true;
		}
		return false;
	}
}
