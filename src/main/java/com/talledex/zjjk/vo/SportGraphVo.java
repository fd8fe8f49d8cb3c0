/*
 * Serializable bundle of sport chart data: a date, weight, phone, steps, a raw data string,
 * energy, excess, stars with a target, a message and a praise count. isMaxt starts false.
 */
package com.talledex.zjjk.vo;

import java.io.Serializable;

public class SportGraphVo implements Serializable
{
	public long sdate;
	public String time;
	public double weight;
	public String phone;
	public int steps;
	public String data;
	public int energy;
	public int excess;
	public float stars;
	public int targetstars;
	public String msg;
	public int praises;
	public long createTime;
	public boolean isMaxt = false;
}
