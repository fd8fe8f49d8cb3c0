package com.talledex.zjjk.entity;

/**
 * 聊天记录
 */
public class ChatVo {
    /**
     * Defaults to read; set this to 0 for unread messages.
     */
    public int isRead=1; //是否已读
	/** 对话的时间 */
	public String time;
	/** 发送人 */
	public int user; // 0:对方发过来的，1:我发出去的
	/** 文字内容 */
	public String message;
}
