package com.talledex.zjjk.vo;

import java.io.Serializable;

/**
 * 血压测量值
 */
public class BloodPressureVo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int sbp; // 收缩压
	public int dbp; // 舒张压
	public String mdate;
}
