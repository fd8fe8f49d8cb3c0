package com.talledex.zjjk.vo;

/**
 * SensorDataVo parses s19 as an integer, so it must hold digits or be null. The int switches use 0
 * for off and 1 for on.
 */
public class SettingVo
{
	public static final String DOCTEL = "doctel";
	// 日开始时间
	public String dayStartTime;
	// 日结束时间
	public String dayEndTime;
	// 服药提醒时间
	public String drugTime;

	public String s10;
	public String s13;
	// 提醒铃声
	public String s14;
	// 公开性别
	public String s15;
	// 公开年龄
	public String s16;
	// 补充1
	public String s17;
	// 补充2
	public String s18;
	// 补充3
	public String s19;
	// 补充4
	public String s20;
	// 家庭医生号码
	public String s11;

	// 血压预警(0:关闭 1:开启)
	public int s1 = 0;
	// 血糖预警(0:关闭 1:开启)
	public int s2 = 0;
	// 断网次数提醒(0:关闭 1:开启)
	public int s3 = 0;
	// 步频1
	public int s4 = 0;
	// 步频2
	public int s5 = 0;
	// 步频3
	public int s6 = 0;
	// 步幅（米）
	public double s7 = 0;
	// 服药提醒(0:关闭 1:开启)
	public int s8 = 0;
	// 吃药方式
	public int s9 = 0;
	// 提醒(循环次数)上传
	public int s12 = 0;
	// 运动自动监测
	public boolean isAutoMonitor = true;
	// 开启音乐提醒
	public boolean isMusicRemind = true;
	// 开启省电模式
	public boolean isPowerSaving = true;
	// 是否打开蓝牙
	public boolean isBluetooth = false;
	// 蓝牙灵敏度
	public int stepSensitivity;
	// 步长步数
	public double stepLen;
	// 盒子显示: 1无界面显示，0有界面显示
	public int gifShowMode;
	// 是否已经同步数据文件
	public boolean isSyncAppDataFile;
}
