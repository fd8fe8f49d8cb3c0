/*
 * Defines the app's broadcast message codes and the one scheme that maps them to action strings:
 * ACTION_PREFIX followed by the decimal code. getAction and getActionIntent build those strings,
 * and sendBroadcast sends one through AppUtil.ctx. registerReceiver subscribes a receiver to the
 * whole code range, and ActionReceiver parses the numeric suffix back into the code. Two boolean
 * extras mark an intent as started automatically or by a plugin, and are written and read only
 * through the paired tag helpers.
 */
package com.talledex.zjjk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talledex.zjjk.ProductInfo;

/***
 * 广播消息处理,将所有消息码写在此类之中.
 *
 */
public class ActionUtil {

	// 系统广播消息统一前缀
	public static final String ACTION_PREFIX = "com.talledex.zjjk" + "_ACTION_" + ProductInfo.getId();

	// 广播消息码,从ACTION_BASE开始编号,并依照用途分段.

	/** ========app程序动作======== **/

	/****创建默认消息*每个消息扩展的时候,在全局ACTION_MAX递增**/
	public static final int ACTION_BASE = 100;
	/***app退出*/
	public static final int ACTION_APP_EXIT = ACTION_BASE + 1;
	/**
	 * Each code must be unique and stay below ACTION_MAX. registerReceiver subscribes by walking
	 * the numeric range, and receivers tell messages apart only by the parsed number, so two
	 * constants sharing a value could not be distinguished.
	 */
	public static final int ACTION_CLOSE_HELP = ACTION_BASE + 2;
	public static final int ACTION_SWITCH_TAB = ACTION_BASE + 3;
	public static final int ACTION_SHOW_SURVEY = ACTION_BASE + 4;
	public static final int ACTION_REGISTER_OK = ACTION_BASE + 5;
	public static final int ACTION_CHECK_BODY_BACK = ACTION_BASE + 6; // 体质测试返回
	public static final int ACTION_SPORT_HINT = ACTION_BASE + 7; // 运动处方提示,体质检测推荐运动方案
	public static final int ACTION_UPDATE_PLUGIN = ACTION_BASE + 8; //配置更新
	public static final int ACTION_SPORT_STEP = ACTION_BASE + 9; //步数刷新
	public static final int ACTION_STAT_GRAPHIC = ACTION_BASE + 10; //统计图标刷新
	public static final int ACTION_CLOSE_SURVEY_LIST = ACTION_BASE + 11; //关闭问卷列表
	public static final int ACTION_SENSOR_SENSITIVITY_CHANGED = ACTION_BASE + 12; // 传感器灵敏度配置改变
	public static final int ACTION_DAILY_SPORT_TIME_CHANGED = ACTION_BASE + 13; // 每日运动时间修改
	public static final int ACTION_UPDATE_GRAPH = ACTION_BASE + 14; // 更新统计图表
	public static final int ACTION_STEP_LENGTH_CHANGED = ACTION_BASE + 15; // 步长修改
	public static final int ACTION_HEIGHT_CHANGED = ACTION_BASE + 16; // 身高修改
	public static final int ACTION_RECEIVE_SENSOR_DATA = ACTION_BASE + 17; // 接收实时步数/卡路里/距离.
	public static final int ACTION_CMD0X09_PARAMS_CHANGED = ACTION_BASE + 18; // 动静态阀值配置修改.
	public static final int ACTION_PROCESS_TEMP_CATCH = ACTION_BASE + 19; // 体温捕捉
	public static final int ACTION_USERINFO_FETCHED = ACTION_BASE + 20;// 身高,体重等信息获取完成
	public static final int ACTION_INPUT_VALUE_CHANGED = ACTION_BASE + 21; // 9个录入项修改
	public static final int ACTION_MAIN_ENABLED = ACTION_BASE + 22; // 使用阳光运动,提醒
	public static final int ACTION_STAR_TIMER = ACTION_BASE + 23;
	public static final int ACTION_UPLOAD_TARGET = ACTION_BASE + 24;
	public static final int ACTION_TARGET_CHANGED = ACTION_BASE + 25; // 目标
	public static final int ACTION_SHOW_TARGET = ACTION_BASE + 27; // 刷新总排名，总次数。
	public static final int ACTION_GUIDE_FEEDBACK = ACTION_BASE + 28;// 向导查看历史反馈
	/*****好友中心*******/
	public static final int ACTION_FRIENDS = ACTION_BASE + 30;// 好友数量变化
	public static final int ACTION_REQS = ACTION_BASE + 29;// 添加请求数量变化
	public static final int ACTION_AGREEN = ACTION_BASE + 31;// 同意请求好友
	public static final int ACTION_AGREES = ACTION_BASE + 34;// 你的请求被同意
	public static final int ACTION_REQSFRIEND = ACTION_BASE + 33;// 请求添加你为好友

	public static final int ACTION_DELFRIEND = ACTION_BASE + 32;// 好友删除.
	public static final int ACTION_MEAL = ACTION_BASE + 35;// 快速录入反馈

	public static final int ACTION_ACTIVITY_FINISH = ACTION_BASE + 36;//错误结束updatefirmware Activity
	public static final int ACTION_FIRST_STEPSTAT = ACTION_BASE + 38;//首次运动统计，通知跳转
	public static final int ACTION_SELECT_FRIEND = ACTION_BASE + 37;//选择好友或全选与非全选
	public static final int ACTION_CLOSE_PRE_PRO = ACTION_BASE + 39;//关闭进度加载框
	public static final int ACTION_NEW_COMMENT = ACTION_BASE + 40;//新评论
	public static final int ACTION_GET_DATA = ACTION_BASE + 41;//获取分享数据
	public static final int ACTION_DELETE_DB = ACTION_BASE + 42;//初始化Contact数据表
	public static final int ACTION_BACK_MEAL_MAIN = ACTION_BASE + 43;//返回主界面
	public static final int ACTION_UPLOAD_MEAL_OK = ACTION_BASE + 44;//上传食物消息模版成功.
	public static final int ACTION_NEW_INFO = ACTION_BASE + 45;//新系统消息.
	public static final int ACTION_UPDATE_FRIEND_INFO = ACTION_BASE + 46;//刷新朋友资料
	public static final int ACTION_WEIGHT_BACK = ACTION_BASE + 47;//称重返回.
	public static final int ACTION_ANALYSIS = ACTION_BASE + 48;//分析结果.
	public static final int ACTION_UPLOAD_MEAL_NO = ACTION_BASE + 49;//快速录入上传失败.
	public static final int ACTION_SCREENSHOT = ACTION_BASE + 50;//截屏.
	public static final int ACTION_BAD_HABIT = ACTION_BASE + 51;//重不良习惯编辑页面返回.
	public static final int ACTION_ANALYSIS_NO = ACTION_BASE + 52;//饮食分析未操作.
	public static final int ACTION_URL = ACTION_BASE + 53;
	public static final int ACTION_TASK_OK = ACTION_BASE + 54;//任务完成.
	public static final int ACTION_REFER_MESSAGE = ACTION_BASE + 55;//转诊推送.


	/** ========app程序动作======== **/

	/****运动模块消息*****/
	public static final int ACTION_MONITOR_MODEL_CHANGE = ACTION_BASE + 58; // 数据存储模式改变
	public static final int ACTION_STOP_MONITOR = ACTION_BASE + 57; // 停止监控,需要中END
	public static final int ACTION_STOP_AUTO = ACTION_BASE + 59; // 停止自动计步.

	public static final int ACTION_MANUAL_START = ACTION_BASE + 56; // 启动手动计步,写BK到CMDIDE,
	/******监测模块消息****/
	public static final int ACTION_RESET_ZERO = ACTION_BASE + 0; // POPTASK清零

	/**
	 * Exclusive upper bound of the registered range, so full-range receivers get codes 100 to 160.
	 * A new code of 161 or more is not delivered to them until this is raised. ACTION_RESET_ZERO
	 * equals ACTION_BASE (100) and is covered because the loop starts there.
	 */
	public static final int ACTION_MAX = ACTION_BASE + 61;

	/**
	 * Extra keys read by isAutoStartup and isPluginStartup; an intent lacking the extra reads as
	 * false.
	 */
	public static final String IS_AUTO_STARTUP_TAG = "isAutoStartup";
	public static final String IS_PLUGIN_STARTUP_TAG = "isPluginStartup";

	public static Intent getActionIntent(int action) {
		return new Intent(getAction(action));
	}

	/**
	 * Appends the code as plain decimal, e.g. ACTION_APP_EXIT gives ACTION_PREFIX + "101". Because
	 * the prefix contains the ProductInfo id, a receiver only matches broadcasts built with the
	 * same product id.
	 */
	public static String getAction(int action) {
		return ACTION_PREFIX + action;
	}

	/**
	 * 将所有消息(实时数据消息除外)注册到指定receiver中.
	 *
	 * @param ctx
	 * @param receiver
	 */
	public static void registerReceiver(Context ctx, BroadcastReceiver receiver) {

		IntentFilter filter = new IntentFilter();
		// Registers every integer in the range, including values that no constant uses. It skips
		// ACTION_RECEIVE_SENSOR_DATA (117), so receivers registered here never receive the
		// real-time sensor broadcasts.
		for (int i = ActionUtil.ACTION_BASE; i < ActionUtil.ACTION_MAX; i++) {
			if (i == ACTION_RECEIVE_SENSOR_DATA)// 忽略实时数据传递API.
				continue;
			filter.addAction(getAction(i));
		}

		ctx.registerReceiver(receiver, filter);
	}

	/**
	 * Sends a bare intent with no extras through AppUtil.ctx, which must already be set when this
	 * is called.
	 */
	public static void sendBroadcast(int code) {
		Intent i = ActionUtil.getActionIntent(code);
		AppUtil.ctx.sendBroadcast(i);
	}

	/**
	 * The tag helpers pair up: add*Tag stores true under the key, and the matching is* method
	 * reads it with default false. An untagged intent therefore reports false.
	 */
	public static void addAutoStartupTag(Intent intent) {
		intent.putExtra(IS_AUTO_STARTUP_TAG, true);
	}

	public static boolean isAutoStartup(Intent intent) {
		return intent.getBooleanExtra(IS_AUTO_STARTUP_TAG, false);
	}

	public static void addPluginStartupTag(Intent intent) {
		intent.putExtra(IS_PLUGIN_STARTUP_TAG, true);
	}

	public static boolean isPluginStartup(Intent intent) {
		return intent.getBooleanExtra(IS_PLUGIN_STARTUP_TAG, false);
	}

}
