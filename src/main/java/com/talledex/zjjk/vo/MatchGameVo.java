package com.talledex.zjjk.vo;

import java.io.Serializable;

/**
 * One match game; status, type and flags use the integer codes noted per field.
 */
public class MatchGameVo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String anchiveid;
	public int matchGameId;
	public int matchGameStatus; // 1进行中 2结束
	public int matchGameType; //1 双人竞速 2一对多 
	public String matchGameName;
	public int isUpload; //1 上传 0 未传
	public int isClose;  //1 是 0 否  1已点击取消
	public long time;
}
