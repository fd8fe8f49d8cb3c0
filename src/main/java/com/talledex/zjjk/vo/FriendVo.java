/*
 * Holds a friend's identity, contact, invite and match details with step, time, star and rank
 * figures as public mutable fields. It is not Serializable.
 */
package com.talledex.zjjk.vo;

public class FriendVo
{
	public String anchiveid;
	public String sortLetters;
	public String phone;
	public boolean isInvite = false;
	public String gameId;
	public String nickName;
	public String matchType;
	public int sex;
	public String headimgurl;
	public String action; // null -含义 null 未邀请对其他比赛有次 1邀请对一场比赛有此
	public int yesno;//0未比赛 1比赛
	public int steps;
	public int time;
	public String stars;
	public String headName;
	public int rank;
	public int hit = 0;
	public int longesttime;

}
