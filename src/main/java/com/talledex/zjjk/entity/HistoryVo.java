package com.talledex.zjjk.entity;

/**
 * 每天历史报告·头部数据
 */
public class HistoryVo {

	/** 月份 */
	public String month;
	/** 天 */
	public int day;

}
