/*
 * Serializable record for one guide message: its id, text, time, a title with a numeric title id,
 * and a favourite flag.
 */
package com.talledex.zjjk.vo;

import java.io.Serializable;

public class GuidDay implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int id;// guidId
	public String msg;
	public String time;
	public String title;// 类型
	public int titleId;
	public boolean isCollect;// 是否收藏
}
