/*
 * Plain holder for one command exchange: the request parameters, the outcome flags, the server's
 * flag and message, the parsed reply and the raw header and body. All fields are public and filled
 * by the caller.
 */
package com.talledex.zjjk.cmd;

import java.net.Socket;

import org.json.JSONObject;

/**
 * 命令通讯结果封装。
 */
public class CmdResult {
	public CmdParams cmdParams;
	/** 服务器返回flag==1 */
	public boolean isOk;
	/** 通讯或处理出现异常 */
	public boolean isError;
	/** 网络不通或连接服务器失败 */
	public boolean netWorkError;
	/** 服务器返回的msg或错误提示 */
	public String msg;
	/** 服务器返回的flag */
	public int flag;
	public int tag;
	/** 返回的JSON */
	public JSONObject jsonObj;
	public String jsonStr;
	/** 返回的24字节报文头 */
	public byte[] recvHeader;
	/** 返回的报文体 */
	public byte[] recvBody;
	/** 报文体（或其中JSON部分）的长度 */
	public long recvBodyLen;
	/** 报文体中JSON之后的文件长度 */
	public long recvFileLen;
	public Socket socket;
	public Exception e;
}
