/*
 * Collects sensor values in buffer and turns byte input into energy through the native
 * convertCalori library. Loading the class loads that library and reads s19 from settings. The
 * first constructor call fills the shared static weight and the two MET energy constants, and also
 * caches targetStart, so every instance shares these values. parseData joins the buffered values,
 * isHasData looks for any positive value, and flush empties the buffer while stamping updateTime.
 * isFullCatchTime compares that stamp with createTimeOriginal to detect a two-minute span.
 */
package com.talledex.zjjk.vo;

import com.talledex.zjjk.calculator.Constants;
import com.talledex.zjjk.calculator.YHKY_Util;
import com.talledex.zjjk.convertcalori.ConvertCalori;
import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.db.UserDAO;
import com.talledex.zjjk.db.WeightDAO;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SensorDataVo implements Serializable
{
	/**
	 * Read once, when the class loads; a missing setting becomes 0. It is passed as the third
	 * argument of convertsCalori.
	 */
	public static int s19 = 0; //1性别 2身高 3年龄 4血压 6速度
	/**
	 * 0 means not yet loaded, so each new instance retries the lookup while it is still 0.
	 */
	public static int targetStart = 0;
	public Date createTime; 
	public double latitude = 0;
	public double longitude = 0;
	public long id = 0;
	public String data;
	public long tsteps;
	public long total = 0;
	public long createMil = 0;
	public long updateMil = 0;
	public Date createTimeOriginal = new Date();
	public Date updateTime = new Date();

	/**
	 * The capacity of 60 * 2 = 120 only presizes the list; it does not cap how many values can be
	 * added.
	 */
	public ArrayList<Integer> buffer = new ArrayList<Integer>(60 * 2);
	/**
	 * Shared by all instances, with 0 meaning unset. getEnergy passes it truncated to int, so 65.8
	 * becomes 65.
	 */
	public static double weight = 0;
	public int energy;
	public float stars;
	public boolean isSplitData;
	public int sTime;
	public int cDate;

	static
	{
		// The library must be loaded before any ConvertCalori call. If loading fails, the class
		// cannot be initialised.
		System.loadLibrary("convertCalori");
		// A null setting falls back to "0". A non-numeric value makes Integer.parseInt throw
		// during class initialisation.
		s19 = Integer.parseInt(SettingDAO.getVo().s19 == null ? "0" : SettingDAO.getVo().s19);
	}

	public SensorDataVo()
	{
		createTime = new Date();
		// This runs only while weight is 0, so weight and both MET constants are computed once,
		// using the creation date of the first instance built.
		if (weight == 0)
		{
			weight = getWeight(getDate());
			// 初始化3Met， 1Met 能量
			Constants.met3Energy = YHKY_Util.get3MetEnergy();
			Constants.met1Energy = YHKY_Util.get1MetEnergy();
		}
		if (targetStart == 0)
		{
			// Integer.parseInt requires the formatted date for today to consist only of digits.
			targetStart = SensorDAO.getInstance().getTargetStar(Integer.parseInt(AppUtil.formatDate2(new Date())));
		}
	}

	/**
	 * Negative values are skipped, so a buffer of [3, -1, 5] yields "3,5". It needs at least one
	 * non-negative value, because with none substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public String parseData()
	{
		StringBuilder data = new StringBuilder();
		for (int value : buffer)
		{
			if (value >= 0)
			{
				data.append(value + ",");
			}
		}
		// Drops the trailing comma left by the last append.
		return data.substring(0, data.length() - 1);
	}

	/**
	 * Prefixes data with the second count that AppUtil derives from createTime, separated by "|".
	 */
	private String getData()
	{
		long secCount = AppUtil.getDateSecond(createTime);
		return secCount + "|" + data;
	}

	/**
	 * Zero and negative values count as no data. The scan stops at the first positive value.
	 */
	public boolean isHasData()
	{
		boolean isHasData = false;
		for (int value : buffer)
		{
			if (value > 0)
			{
				isHasData = true;
				break;
			}
		}
		return isHasData;
	}

	/**
	 * Reset buffer clean
	 */
	public void flush()
	{
		// updateTime changes only when something was buffered, so flushing an empty buffer leaves
		// isFullCatchTime's result unchanged.
		if (buffer.size() > 0)
		{
			updateTime = new Date();
			buffer.clear();
		}
	}

	public String getDate()
	{
		return AppUtil.formatDate2(createTime);
	}

	/**
	 * 判断缓存是否累计满120秒
	 */
	public boolean isFullCatchTime()
	{
		// 1000 * 60 * 2 = 120000 ms. createTimeOriginal is set at construction, so this becomes
		// true once a flush happens at least two minutes later.
		return (updateTime.getTime() - createTimeOriginal.getTime()) >= (1000 * 60 * 2);
	}

	/**
	 * Being static synchronized, it takes the class lock, so native conversions never run
	 * concurrently. The last two arguments are the fixed values 6 and 4.
	 */
	public static synchronized int getEnergy(byte[] secValue)
	{
		return ConvertCalori.convertsCalori(secValue, (int) weight, s19, 6, 4);
	}

	/**
	 * Tries each source in order: the last sensor weight for cDate when it is positive, then the
	 * weight history, then the profile weight, then 60.
	 */
	public static double getWeight(String cDate)
	{
		double tempWeight = 0;
		float lastWeight = SensorDAO.getInstance().getLastWeight(cDate);
		if (lastWeight > 0)
		{
			tempWeight = lastWeight;
		}
		else
		{
			List<HashMap<String, String>> list = WeightDAO.getinstance().getWeightListForLast();
			// Expects a non-null list to hold at least one entry.
			if (list != null)
			{
				String sdate = list.get(0).get("sdate");
				String today = AppUtil.formatDate2(new Date());
				// When the newest record is from today and exactly two records exist, the older
				// one is used. For example, [{today, 70}, {earlier, 68}] gives 68.
				if (sdate.equals(today) && list.size() == 2)
				{
					tempWeight = Double.parseDouble(list.get(1).get("weight"));
				}
				else
				{
					tempWeight = Double.parseDouble(list.get(0).get("weight"));
				}
			}
			else
			{
				String weightStr = UserDAO.getUserVo().weight;
				if (AppUtil.isNotEmpty(weightStr))
				{
					tempWeight = Double.parseDouble(weightStr);
				}
				else
				{
					// Default used when no weight is recorded anywhere.
					tempWeight = 60;
				}
			}
		}
		return tempWeight;
	}
	
	/**
	 * Leaves createTime null and skips the shared weight, MET and targetStart setup that the
	 * no-argument constructor performs.
	 */
	public SensorDataVo(int weight)
	{
	}
}
