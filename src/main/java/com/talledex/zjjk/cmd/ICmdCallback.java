/*
 * Declares the hooks a command object gives CmdTemplate: building the request header and JSON
 * body, handling a text or binary reply, a later background step, a final UI-thread step and the
 * executor to run on. It also declares helpers that save a binary reply from the socket to a file.
 */
package com.talledex.zjjk.cmd;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 通过实现该接口来实现【命令模板】。
 * 
 */
public interface ICmdCallback {

	/**
	 * 发送命令之前被调用。
	 */
	void onBeforeBkExec(CmdParams cmdParams);

	/**
	 * 读取到数据之后，在后台线程中被调用
	 * 可以从cmdResult.jsonObj中得到结果
	 * 如果返回的数据不正确，可以将cmdResult.isOk设置为false
	 * 服务端可能返回的错误提示信息，可以设置给cmdResult.msg
	 * 
	 * 注：不要在该方法中执行UI相关操作
	 */
	void recvTextOnBkExec(CmdResult cmdResult) throws Exception;

	/**
	 * 读取二进制数据之后，在后台线程中被调用
	 * 可以从输入流in中读取二进制数据
	 * 
	 * 注：不要在该方法中执行UI相关操作
	 */
	void recvBinaryOnBkExec(CmdResult cmdResult, InputStream in) throws Exception ;

	/**
	 * 最后在UI线程中被调用
	 * 如果发生了异常，可在该方法中进行对话框提示
	 */
	void onUIExec(CmdResult cmdResult);

	/**
	 * 创建命令头
	 * 
	 * 注：该方法在后台线程中被调用
	 */
	void buildHeaderOnBkExec(byte[] bs) throws Exception;

	/**
	 * 创建命令数据
	 * 
	 * 注：该方法在后台线程中被调用
	 */
	void buildDataOnBkExec(CmdParams cmdParams, final JSONObject jsonObj) throws Exception;
	
	/**
	 * Hook given the CmdResult; DefaultCmdImpl leaves it empty, so overriding it is optional.
	 */
	void onAfterBkExec(CmdResult cmdResult) throws Exception;

	/**
	 * 返回执行命令的线程池
	 * 可以返回一个单一线程的线程池用于排序执行命令
	 */
	ExecutorService getThreadPool();


	/**
	 * 从输入流中读取二进制数据,写入文件。
	 * localPath: 例:/sdcard/
	 * filename: 例:r20090906-090909.ecg
	 * description: 发送通知的文件描述。如:下载 xxx.
	 */
	public void writeToFile(CmdResult cmdResult, InputStream in, String localPath, String filename, String description ) throws Exception;
	/**
	 * In DefaultCmdImpl a non-null ctx adds progress, finish and error notifications, while a null
	 * ctx behaves like the five-argument form.
	 */
	public void writeToFile(CmdResult cmdResult, InputStream in, String localPath, String filename, String description, Context ctx) throws Exception;
	

	/**
	 * Returns buff once len bytes are in it, or throws; dec names the data in the timeout message.
	 */
	public byte[] recvData(Socket socket, byte[] buff, int len, String dec)
			throws IOException ;
}
