/*
 * Models one recorded click event as an integer id, an action label and a time string. The nested
 * ActionCode class holds the label strings as constants. The class is Serializable with a fixed
 * serialVersionUID, so stored instances stay readable only while the field layout remains
 * compatible.
 */
package com.talledex.zjjk.vo;

import java.io.Serializable;

/**
 * 点击事件code
 * 
 */
public class ActionCodeVo implements Serializable
{
	/**
	 * Fixed at 1. Changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public String action;
	/**
	 * Stored as plain text; nothing here checks or parses its format.
	 */
	public String time;

	/**
	 * Although ActionCode is a non-static inner class, its members are compile-time constants, so
	 * they are read as ActionCodeVo.ActionCode.ACTION_NN without any instance. The numbering runs
	 * from 01 to 48 with no gaps, and every value is a distinct string, so comparing labels by
	 * equality picks out exactly one constant.
	 */
	public class ActionCode
	{
		public static final String ACTION_01 = "团队";
		public static final String ACTION_02 = "登录微信";
		public static final String ACTION_03 = "绑定保单";
		public static final String ACTION_04 = "公告细则";
		public static final String ACTION_05 = "引导页2";
		public static final String ACTION_06 = "引导页3";
		public static final String ACTION_07 = "查看步数";
		public static final String ACTION_08 = "查看热量";
		public static final String ACTION_09 = "查看星星";
		public static final String ACTION_10 = "Y轴星星";
		public static final String ACTION_11 = "Y轴时钟";
		public static final String ACTION_12 = "Y轴步数";
		public static final String ACTION_13 = "星星详细";
		public static final String ACTION_14 = "时钟详细";
		public static final String ACTION_15 = "步数详细";
		public static final String ACTION_16 = "如何走出星运动";
		public static final String ACTION_17 = "需要定位";
		public static final String ACTION_18 = "分享";
		public static final String ACTION_19 = "星运动效果";
		public static final String ACTION_20 = "导航";
		public static final String ACTION_21 = "查其它日期";
		public static final String ACTION_22 = "Tips";
		public static final String ACTION_23 = "了解达标情况";
		public static final String ACTION_24 = "历史";
		public static final String ACTION_25 = "健康保障计划";
		public static final String ACTION_26 = "IC卡";
		public static final String ACTION_27 = "兑换券";
		public static final String ACTION_28 = "同步数据";
		public static final String ACTION_29 = "设置";
		public static final String ACTION_30 = "头像";
		public static final String ACTION_31 = "搭伴儿";
		public static final String ACTION_32 = "节电模式";// 设置
		public static final String ACTION_33 = "吐槽";
		public static final String ACTION_34 = "关于我们";
		public static final String ACTION_35 = "常见问题";
		public static final String ACTION_36 = "关于软件";
		/**
		 * Its value puts a qualifier and a hyphen in front of ACTION_16's text, so the two labels
		 * stay distinct when compared as strings.
		 */
		public static final String ACTION_37 = "设置-如何走出星运动"; //设置
		public static final String ACTION_38 = "搭伴儿-规则";
		public static final String ACTION_39 = "开始挑战";
		public static final String ACTION_40 = "排名";
		public static final String ACTION_41 = "好友";
		public static final String ACTION_42 = "好友邀请";
		public static final String ACTION_43 = "微信邀请";
		public static final String ACTION_44 = "朋友圈邀请";
		public static final String ACTION_45 = "取消比赛";
		public static final String ACTION_46 = "锤子";
		public static final String ACTION_47 = "再次比赛";	
		public static final String ACTION_48 = "好友详情";		
	}
}
