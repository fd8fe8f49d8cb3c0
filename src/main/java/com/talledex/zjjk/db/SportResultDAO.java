/*
 * Keeps the day's sport totals (date, energy, stars, longest effect time and steps) in one cached
 * object backed by a SharedPreferences file, and resets them when the stored date is not today.
 * getVo loads the cache lazily, and later calls work on that cached object, so it must be loaded
 * before saveSteps reads it. appendData collects sensor readings. Each time 120 of them build up,
 * it snaps the batch's start time to a slot of SensorModel.twoMinutesFromMils, saves the step
 * count and hands a copy of the batch to SportCalculator.
 */
package com.talledex.zjjk.db;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.calculator.SportCalculator;
import com.talledex.zjjk.svc.SensorModel;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.vo.SensorDataVo;
import com.talledex.zjjk.vo.SportResultVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SportResultDAO {

	private static final String SPORT_RESULT_KEY = "SportResultVo";

	/**
	 * Shared cache for every static method here; it stays null until the first getVo, and load,
	 * clearZero and saveSportResultVo replace it.
	 */
	private static SportResultVo vo = null;

	public static SportResultVo getVo() {
		if (null == vo) {
			load();
		}
		return vo;
	}

	/**
	 * Unlike getVo, this always re-reads the preferences and rolls over to a new day, even when a
	 * cached object exists.
	 */
	public static void reload() {
		load();
	}

	/**
	 * 初始化
	 */
	private static void load() {
		vo = new SportResultVo();
		SharedPreferences sp = AppConfig.getConfig(SPORT_RESULT_KEY);
		vo.cdate = sp.getString("cdate", null);
		Calendar calendar = Calendar.getInstance();
		String now = AppUtil.formatDate2(calendar);

		// With no stored date or a date other than today, nothing is read back: the fresh vo keeps
		// its defaults, which are written with the new date.
		if (!now.equals(vo.cdate)) {
			vo.cdate = now;
			doSave(true);
		} else {
			vo.totalStepCount = sp.getLong("totalStepCount", 0);
			if (ProductInfo.IS_DEBUG) {
				AppUtil.writeLog("从内存中获取到的步数为:" + vo.totalStepCount);
			}
			vo.energy = sp.getInt("energy", 0);
			// getFloat throws ClassCastException when the key holds an int, so the catch reads it
			// again as an int; a missing key gives 0 in both branches.
			try {
				vo.stars = sp.getFloat("stars", 0);
			} catch (Exception e) {
				vo.stars = sp.getInt("stars", 0);
				e.printStackTrace();
			}
			vo.maxEffectTime = sp.getInt("maxEffectTime", 0);
		}

	}

	/**
	 * 保存SportResultVo
	 */
	public static void saveSportResultVo(SportResultVo saveVo) {
		// The step count is taken from the cache rather than from the caller, because steps are
		// stored only through saveSteps and the new-day save.
		vo = getVo();
		saveVo.totalStepCount = vo.totalStepCount;
		vo = saveVo;
		doSave();
	}

	/**
	 * 立即保存
	 */
	private static void doSave() {
		doSave(false);
	}

	private static void doSave(boolean isSaveAll) {
		SharedPreferences sp = AppConfig.getConfig(SPORT_RESULT_KEY);
		Editor tx = sp.edit();

		tx.putString("cdate", vo.cdate);
		tx.putInt("energy", vo.energy);
		tx.putFloat("stars", vo.stars);
		tx.putInt("maxEffectTime", vo.maxEffectTime);
		// A new day's first save also clears the step count stored for the day before.
		if (isSaveAll) {
			tx.putLong("totalStepCount", vo.totalStepCount);
		}
		tx.commit();
	}

	/**
	 * Writes only guidCount; the other stored fields keep their values.
	 */
	public static void resetGuidCount() {
		vo = getVo();
		vo.guidCount = 0;
		SharedPreferences sp = AppConfig.getConfig(SPORT_RESULT_KEY);
		Editor tx = sp.edit();
		tx.putInt("guidCount", vo.guidCount);
		tx.commit();
	}

	/**
	 * 清零
	 */
	public static void clearZero() {
		Calendar calendar = Calendar.getInstance();
		String now = AppUtil.formatDate2(calendar);
		// Unlike doSave(false), this also writes the zero step count, so a later saveSteps will
		// accept any positive count.
		vo = new SportResultVo();
		vo.cdate = now;
		SharedPreferences sp = AppConfig.getConfig(SPORT_RESULT_KEY);
		Editor tx = sp.edit();
		tx.putString("cdate", vo.cdate);
		tx.putInt("energy", vo.energy);
		tx.putFloat("stars", vo.stars);
		tx.putLong("totalStepCount", vo.totalStepCount);
		tx.putInt("maxEffectTime", vo.maxEffectTime);
		tx.commit();

	}

	/**
	 * 保存步数
	 */
	public static void saveSteps() {
		SharedPreferences sp = AppConfig.getConfig(SPORT_RESULT_KEY);
		Editor tx = sp.edit();
		// The stored step count only grows here; clearZero and a new day's load write a lower
		// value.
		if (vo.totalStepCount > sp.getLong("totalStepCount", 0)) {
			tx.putLong("totalStepCount", vo.totalStepCount);
		}
		tx.commit();
	}

	/**
	 * The parameter vo is the sensor buffer, not the cached sport result. Its total keeps adding
	 * up across batches, while its buffer is emptied after each batch of 120.
	 */
	public static void appendData(SensorDataVo vo, int data, SensorModel sensorModel) throws CloneNotSupportedException {
		vo.total += data;
		vo.buffer.add(data);

		// Once 120 readings are held, the batch is time-stamped. It is passed on only when
		// isHasData is true, and the buffer is cleared in both branches so the next batch starts
		// empty.
		if (vo.buffer.size() >= 120) {
			vo.updateTime = new Date();
			timeRounding(sensorModel, vo);
			if (vo.isHasData()) {
				SportResultDAO.saveSteps();
				// The copy has its own buffer list and creation date, so clearing vo.buffer below
				// does not empty the batch given to SportCalculator.execute.
				SensorDataVo vo1 = new SensorDataVo();
				vo1.buffer = (ArrayList<Integer>) vo.buffer.clone();
				vo1.createMil = vo.createTime.getTime();
				vo1.energy = vo.energy;
				vo1.createTimeOriginal = (Date) vo.createTimeOriginal.clone();
				vo1.tsteps = vo.tsteps;
				vo1.stars = vo.stars;
				vo1.updateMil = vo.updateTime.getTime();
				SportCalculator.execute(vo1);
				vo.buffer.clear();
			} else {
				vo.buffer.clear();
			}

			System.gc();
		}
	}

	/**
	 * Sets vo.createTime to a slot boundary, a multiple of twoMinutesFromMils since the epoch, and
	 * records the raw time in sensorModel for the next batch.
	 */
	private static void timeRounding(SensorModel sensorModel, SensorDataVo vo) {
		if (sensorModel.preTimeOriginal == null) {
			sensorModel.preTimeOriginal = vo.createTimeOriginal;
			// Integer division floors the time: with an interval T, a raw time of 7T plus 30
			// seconds becomes 7T.
			sensorModel.preTimeRounding.setTime(vo.createTimeOriginal.getTime() / SensorModel.twoMinutesFromMils * SensorModel.twoMinutesFromMils);
			vo.createTime.setTime(sensorModel.preTimeRounding.getTime());
		} else {
			long ivl = vo.createTimeOriginal.getTime() - sensorModel.preTimeOriginal.getTime();
			// A gap from one interval up to intervalMinutesFromMils moves the previous slot
			// forward by exactly one interval, so consecutive batches get adjacent slots even when
			// their raw gap drifts. For example, a previous slot of 7T with a gap of 1.1T gives
			// 8T. A shorter or longer gap floors the raw time again.
			if (ivl >= SensorModel.twoMinutesFromMils && ivl <= SensorModel.intervalMinutesFromMils) {
				sensorModel.preTimeRounding.setTime(sensorModel.preTimeRounding.getTime() + SensorModel.twoMinutesFromMils);
				vo.createTime.setTime(sensorModel.preTimeRounding.getTime());
			} else {
				sensorModel.preTimeRounding.setTime(vo.createTimeOriginal.getTime() / SensorModel.twoMinutesFromMils * SensorModel.twoMinutesFromMils);
				vo.createTime.setTime(sensorModel.preTimeRounding.getTime());
			}
			sensorModel.preTimeOriginal = vo.createTimeOriginal;
		}
	}
}
