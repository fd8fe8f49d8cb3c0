/*
 * Stores sport targets and the target star count in the common-info SharedPreferences, writing
 * each change with a synchronous commit.
 */
package com.talledex.zjjk.db;

import android.content.SharedPreferences;

import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.vo.SportAdviceVo;

public class CommonInfoDao {

	/**
	 * 保存运动的目标
	 * 
	 */
	public static void saveSportAcvice(SportAdviceVo sportAdviceVo) {
		SharedPreferences tSP = AppConfig.getCommonInfoConfig();
		SharedPreferences.Editor editor = tSP.edit();
		String target_date = tSP.getString("begindate", "");
		// A stored begindate of "" means no target yet, so the first advice always counts as new;
		// an unchanged date keeps the old target and only msg is rewritten.
		if (!sportAdviceVo.begindate.equals(target_date)) {
			sportAdviceVo.isHasNewTarget = true;
			editor.putString("begindate", sportAdviceVo.begindate);
			editor.putInt("energy", sportAdviceVo.energy);
			editor.putInt("activity", sportAdviceVo.activity);
			editor.putFloat("stars", sportAdviceVo.stars);
			editor.putInt("sporttime", sportAdviceVo.sporttime);
			editor.putInt("times", sportAdviceVo.times);
			editor.putString("excess", String.valueOf(sportAdviceVo.excess));
		}
		editor.putString("msg", sportAdviceVo.msg);
		editor.commit();
	}

	public static void saveTargetStar(int star) {
		SharedPreferences tSP = AppConfig.getCommonInfoConfig();
		SharedPreferences.Editor editor = tSP.edit();
		// Overwrites the stars value written by saveSportAcvice, storing the int as a float.
		editor.putFloat("stars", star);
		editor.commit();
	}

}
