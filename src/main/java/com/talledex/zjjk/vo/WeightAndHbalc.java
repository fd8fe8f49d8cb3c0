package com.talledex.zjjk.vo;

import java.io.Serializable;

/**
 * 体重/糖化血红蛋白/血压
 */
public class WeightAndHbalc implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String mdate;
	public double weight;
	public double hbalc;
	public int sbp; // 收缩压
	public int dbp; // 舒张压
	public int isWeight; // 1体重 2糖化血红蛋白 3血压
}
