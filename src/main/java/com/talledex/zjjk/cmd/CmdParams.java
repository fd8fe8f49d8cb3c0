package com.talledex.zjjk.cmd;

/**
 * 命令通讯参数封装，由CmdTemplate.runCmd填写。
 */
public class CmdParams {
	/** 服务器地址 */
	public String ip;
	/** 服务器端口 */
	public int port;
	/** 命令类型 */
	public byte cmdType;
	/** 命令名称，用于提示信息 */
	public String cmdName;
	/** 命令回调 */
	public ICmdCallback callback;
	/** 是否自动接收文本报文体 */
	public boolean isAutoRecvBody;
	/** 0x37上传的文件路径，使用系统语音时为"systemAudio" */
	public String file;
}
