/*
 * Serializable ranking row that pairs a rank and player identity with score, step, time, day-count
 * and star figures. star and maxStar are kept as strings, while the other figures are ints.
 */
package com.talledex.zjjk.vo;

import java.io.Serializable;

public class RankVo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int rank;
	public String anchiveid;
	public String nickName;
	public int score;
	public int sex;
	public String star;
	public int steps; //步数
	public int time;  //时间
	public int longesttime; //最长时间
	public int allDay;  //天数
	public int achvDays; //达标天数
	public int excess;  //超标
	public String maxStar; //最大星星数
}
