/*
 * Serializable holder of three integer scores: total, today's and a previous value.
 */
package com.talledex.zjjk.vo;

import java.io.Serializable;

/**
 *能量值
 *
 */
public class ScoreVo implements Serializable
{
	private static final long serialVersionUID = -1305629720551885680L;
	public int totalScore;
	public int todayScore;
	public int preScore;
}
