/*
 * Persists the user's profile and clinical readings as SharedPreferences key/value pairs through
 * BaseDAO helpers. Base profile fields live in the setting store. Clinical readings go to the
 * setting store on the survey path (save, getUserVoForSurvey) or to the common-info store on the
 * health-input path (saveForHealthInput, getUserVoForHealthInput), so each reader sees only what
 * its matching writer stored. Each writer opens and commits its own editor, so save and
 * saveForHealthInput make two separate commits.
 */
package com.talledex.zjjk.db;

import android.content.SharedPreferences;

import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;
import com.talledex.zjjk.utils.JSONUtil;
import com.talledex.zjjk.vo.UserVo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDAO extends BaseDAO {
	public static UserVo getUserVoForSurvey() {
		return load();
	}
	public static UserVo getUserVo() {
		return getBaseInfo();
	}

	public static UserVo getUserVoForHealthInput() {
		return loadForHealthInput();
	}

	public static void reload() {
	}

	/**
	 * Base info is committed before clinical data, and both write kb to the setting store.
	 * saveCHInfoForAsses passes kb unconditionally, so its value replaces whatever saveBaseInfo
	 * just stored.
	 */
	public static void save(UserVo userVo) {

		saveBaseInfo(userVo);

		saveCHInfoForAsses(userVo);
	}
	
	public static void saveForHealthInput(UserVo  vo){
		saveBaseInfo(vo);
		saveCHInfoForHealthInput(vo);
		
	}
	

	/**
	 * phone, sex, age, height and weight are always passed. The other fields are passed only when
	 * AppUtil.isNotEmpty accepts them, so an empty value leaves the earlier stored value in place
	 * instead of clearing it.
	 */
	public static void saveBaseInfo(UserVo vo) {
		SharedPreferences sp = AppConfig.getSettingConfig();
		SharedPreferences.Editor tx = sp.edit();
		try {
			saveParam(tx, "phone", vo.phone);
			saveParam(tx, "sex", vo.sex);
			saveParam(tx, "age", vo.age);

			saveParam(tx, "height", vo.height);
			saveParam(tx, "weight", vo.weight);

			if (AppUtil.isNotEmpty(vo.anchiveid))
				saveParam(tx, "anchiveid", vo.anchiveid);

			if (AppUtil.isNotEmpty(vo.code))
				saveParam(tx, "code", vo.code);
			
			if (AppUtil.isNotEmpty(vo.nickName))
				saveParam(tx, "nickName", vo.nickName);
			if(AppUtil.isNotEmpty(vo.name)){
				saveParam(tx,"name",vo.name);
			}
			if(AppUtil.isNotEmpty(vo.kb)){
				saveParam(tx, "kb", vo.kb);
			}
				
			if (AppUtil.isNotEmpty(vo.pid))
				saveParam(tx, "pid", vo.pid);
			
		} finally {
			// Commit runs in finally, so values staged before an exception in saveParam are still
			// written.
			tx.commit();
		}
	}

	/**
	 * Writes to the setting store that load reads back, and unlike saveCHInfoForHealthInput it
	 * leaves out bua.
	 */
	public static void saveCHInfoForAsses(UserVo CHIvo) {
		SharedPreferences sp = AppConfig.getSettingConfig();
		SharedPreferences.Editor tx=sp.edit();
		try {		
		saveParam(tx, "hpressure", CHIvo.hpressure);
		saveParam(tx, "lpressure", CHIvo.lpressure);
		saveParam(tx, "asugar", CHIvo.asugar);
		saveParam(tx, "psugar", CHIvo.psugar);
		saveParam(tx, "sugarblood", CHIvo.sugarblood);
		saveParam(tx, "kb", CHIvo.kb);
		saveParam(tx, "tc", CHIvo.tc);
		saveParam(tx, "tg", CHIvo.tg);
		saveParam(tx, "hdl", CHIvo.hdl);
		saveParam(tx, "ldl", CHIvo.ldl);
		saveParam(tx, "fatliver", CHIvo.fatliver);//脂肪肝
		saveParam(tx, "diabetesYear", CHIvo.diabetesYear);
		saveParam(tx, "rdate", CHIvo.rdate);
		} finally {
			tx.commit();
		}
	}
	
	/**
	 * Writes to the common-info store read by loadForHealthInput, adding bua to the assessment
	 * field set.
	 */
	public static void saveCHInfoForHealthInput(UserVo vo){
		SharedPreferences sp=AppConfig.getCommonInfoConfig();
		SharedPreferences.Editor tx=sp.edit();
		try {		
		saveParam(tx, "hpressure", vo.hpressure);
		saveParam(tx, "lpressure", vo.lpressure);
		saveParam(tx, "asugar", vo.asugar);
		saveParam(tx, "psugar", vo.psugar);
		saveParam(tx, "sugarblood", vo.sugarblood);
		saveParam(tx, "kb", vo.kb);
		saveParam(tx, "tc", vo.tc);
		saveParam(tx, "tg", vo.tg);
		saveParam(tx, "hdl", vo.hdl);
		saveParam(tx, "ldl", vo.ldl);
		saveParam(tx, "bua", vo.bua);
		saveParam(tx, "fatliver", vo.fatliver);//脂肪肝
		saveParam(tx, "diabetesYear", vo.diabetesYear);
		saveParam(tx, "rdate", vo.rdate);
		} finally {
		tx.commit();
		}
	}


	

	/**
	 * Starts from getBaseInfo and overlays the clinical fields from the setting store, with
	 * empty-string defaults and diabetesYear defaulting to 0. Any exception is swallowed, so a
	 * caller may get a vo with only some fields filled.
	 */
	private static UserVo load() {
		UserVo vo = getBaseInfo();
		try {
           
			vo.hpressure = getSettingString("hpressure", "");
			vo.lpressure = getSettingString("lpressure", "");
			vo.asugar = getSettingString("asugar", "");
			vo.psugar = getSettingString("psugar", "");
			vo.sugarblood = getSettingString("sugarblood", "");
			vo.kb = getSettingString("kb", "");
			vo.tc = getSettingString("tc", "");
			vo.tg = getSettingString("tg", "");
			vo.hdl = getSettingString("hdl", "");
			vo.ldl = getSettingString("ldl", "");
			vo.fatliver=getSettingString("fatliver", "");//脂肪肝
			vo.rdate=getSettingString("rdate", "");
			vo.nickName=getSettingString("nickName", "");
			vo.diabetesYear=getInt("diabetesYear", 0);

		} catch (Exception e) {
		}
		return vo;

	}
	
	/**
	 * Performs the same overlay from the common-info store, reading bua but not diabetesYear. A
	 * failure is printed and the partly filled vo is returned.
	 */
	private static UserVo loadForHealthInput(){
	UserVo healthInputVo=getBaseInfo();
		try { 
			healthInputVo.hpressure = getCommonString("hpressure", "");
			healthInputVo.lpressure = getCommonString("lpressure", "");
			healthInputVo.asugar = getCommonString("asugar", "");
			healthInputVo.psugar = getCommonString("psugar", "");
			healthInputVo.sugarblood = getCommonString("sugarblood", "");
			healthInputVo.kb = getCommonString("kb", "");
			healthInputVo.tc = getCommonString("tc", "");
			healthInputVo.tg = getCommonString("tg", "");
			healthInputVo.hdl = getCommonString("hdl", "");
			healthInputVo.ldl = getCommonString("ldl", "");
			healthInputVo.fatliver=getCommonString("fatliver", "");//脂肪肝
			healthInputVo.rdate=getCommonString("rdate", "");
			healthInputVo.bua=getCommonString("bua", "");
		} catch (Exception e) {
	       e.printStackTrace();
		}
		return healthInputVo;	
	}
	
	/**
	 * Builds a fresh UserVo from the setting store. With nothing stored it gives age 25, sex 1,
	 * height 175 and weight 65, and empty strings elsewhere.
	 */
	public static UserVo getBaseInfo(){
		UserVo baseInfo=new UserVo();
		baseInfo.phone = getSettingString("phone", "");
		baseInfo.code = getSettingString("code", "");
		baseInfo.age = getSettingString("age", "25");
		baseInfo.sex = getSettingString("sex", "1");

		baseInfo.height = getSettingString("height", "175");
		baseInfo.weight = getSettingString("weight", "65");
		baseInfo.nickName=getSettingString("nickName", "");

		baseInfo.anchiveid = getSettingString("anchiveid", "");
		baseInfo.name=getSettingString("name","");
		baseInfo.registdate = getSettingString("registdate", "");
		baseInfo.pid=getSettingString("pid", "");
		return baseInfo;
	}
	
	/**是否已设置目标*/
	public static boolean isSetTargeted(){
		// Reads the isSetTargeted key, which none of this class's writers set, so it is false
		// until something else stores it.
		return AppConfig.getSettingConfig().getBoolean("isSetTargeted", false);
	}
	
	/**标记目标已上传*/
	public static void uploadTargetOk(){
		SharedPreferences sp = AppConfig.getSettingConfig();
		SharedPreferences.Editor tx=sp.edit();
		try {
			tx.putBoolean("isUpload", true);
		}finally{
		tx.commit();
		}
	}
	
	/**
	 * Sets the isChange flag and the product id in one commit, so both are written together.
	 */
	public static void changeServiceOk(String productId){
		SharedPreferences sp = AppConfig.getSettingConfig();
		SharedPreferences.Editor tx=sp.edit();
		try {
			tx.putBoolean("isChange", true);
			tx.putString("productId", productId);
		}finally{
		tx.commit();
		}
	}
	/**保存productId*/
	public static void saveProductId(String productId){
		SharedPreferences sp = AppConfig.getSettingConfig();
		SharedPreferences.Editor tx = sp.edit();
		try{
			tx.putString("productId", productId);
		}finally{
			tx.commit();
		}
	}
	/**获取productId*/
	public static String getProductId(){
		return AppConfig.getSettingConfig().getString("productId", "");
	}
	
	/**
	 * The JSON key productid is stored under productId. stars stays 0 when sportadvice is missing
	 * or unreadable, and saveTargetStar runs in every case, so a response without advice stores 0.
	 */
	public static void saveForRegistOK(JSONObject jsonObj){
		String productId = JSONUtil.getString(jsonObj, "productid", "");
		saveProductId(productId);
		int stars = 0;
		if(jsonObj.has("sportadvice")){
			try {
				stars = JSONUtil.getInt(jsonObj.getJSONObject("sportadvice"), "stars", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		CommonInfoDao.saveTargetStar(stars);
	}
}
