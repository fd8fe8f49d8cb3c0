/*
 * Runs one request/response exchange with the server over a new TCP socket, on a thread pool that
 * the callback supplies. runCmd fills a CmdParams and an empty CmdResult, picks the port from the
 * command type, and submits the instance. run then calls doInBackground, which checks the network
 * and connects with retries; doBkExec then sends a header plus a JSON body and reads a 24-byte
 * reply header and the body. The socket is shared through a field and is closed before
 * onPostExecute hands the result to the callback's UI hook. params and result must both be set
 * before run.
 */
package com.talledex.zjjk.cmd;

import com.talledex.zjjk.AppExceptHandler;
import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.utils.AppConfig;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.SettingDAO;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此代码不建议修改，包含复杂的多线程处理及网络数据交互处理<br/>
 * 网络命令模板。<br/>
 * 用于通讯相关的所有网络命令的模板方法封装，并协调通讯过程中的<br/>
 * 各个线程。
 * 
 *
 */

public class CmdTemplate implements Runnable {

	public static final int notification_update_id = 2014032021;
	/**
	 * 与服务器通讯的socket
	 */
	private Socket socket = null;
	/**
	 * 命令通讯参数封装
	 */
	public CmdParams params;
	/**
	 * 命令通讯结果封装
	 */
	public CmdResult result;
	
	//建立socket连接，默认连接超时为 6000ms
	private void openSocket(CmdParams params) throws IOException{
		// A new socket is made for each attempt; the 6000 ms limit covers only connecting, since
		// no read timeout is set.
		socket = new Socket();
		int timeout = 6000;
		socket.connect(new InetSocketAddress(params.ip, params.port), timeout);
	}
	
	//关闭socket连接
	private void closeSocket(){
		// Close failures are swallowed, so cleanup in doInBackground's finally cannot replace the
		// recorded result or error.
		try{
			if(socket!=null){
				socket.close();
			}
		}catch(Exception e){
			/*
			 * pass
			 */
		}
	}
	
	/**
	 * 写socket流
	 * @param data 写入的二进制内容流
	 * @param flush 是否写完成以后立即发送出去
	 * @throws IOException
	 */
	private void write(byte[] data, boolean flush) throws IOException{
		OutputStream os = socket.getOutputStream();
		os.write(data);
		if(flush) {
			os.flush();
		}
	}
	
	/**
	 * 向服务器端发送命令数据<br/>
	 * @param params 网络命令参数
	 * @param jsonData 命令数据
	 * @throws Exception
	 */
	private void sendData(CmdParams params, byte[] jsonData) throws Exception {
		// The callback receives the same header array that is then written, so changes it makes in
		// place are what gets sent; the body write flushes both together.
		byte[] header = CmdProtocol.buildHeader(params.cmdType, jsonData.length);
		params.callback.buildHeaderOnBkExec(header);
		write(header, false);
		write(jsonData, true);
	}
	
	/**
	 * 向服务器端发送命令数据及随后的文件长度
	 * @param params 网络命令参数
	 * @param jsonData 命令数据
	 * @param fileLen 文件长度
	 * @throws Exception
	 */
	private void sendData(CmdParams params, byte[] jsonData, int fileLen) throws Exception {
		// Same as the two-argument form, except that the header also announces the length of a
		// file that doBkExec streams after reading the first reply.
		byte[] header = CmdProtocol.buildHeader(params.cmdType, jsonData.length, fileLen);
		params.callback.buildHeaderOnBkExec(header);
		write(header, false);
		write(jsonData, true);
	}
	
	/**
	 * 接收服务器传来的报文头
	 * @param params
	 * @param cb
	 * @return
	 * @throws IOException
	 */
	private byte[] recvHeader(CmdParams params, ICmdCallback cb) throws IOException{
		// Every reply starts with a fixed 24-byte header. The array returned by the callback's
		// recvData is used in place of the buffer passed in.
		byte[] header = new byte[24];
		String name = params.cmdName + "头部信息";
		header = cb.recvData(socket, header, header.length, name);
		return header;
	}
	
	protected void onPreExecute() {
		/*
		 * 暂时不做处理
		 */
	}

	/**
	 * Fills the shared result instead of building a new one. Every failure path sets isOk false
	 * and isError true and gives a message.
	 */
	protected CmdResult doInBackground(CmdParams cp) {
		result.cmdParams = cp;
		ICmdCallback cb = result.cmdParams.callback;
		try {
			try{
				//没有可用网络
				if(!AppUtil.isNetworkAvailable()) {
					result.isOk = false;
					result.isError = true;
					result.msg = "错误:无可用网络！";
					return result;
				}
				// Up to three connection attempts, one second apart. If the first two fail and the
				// third succeeds, the loop breaks with the socket stored. If the third fails, or
				// the network is gone after any failure, it returns at once with netWorkError set.
				int tryTimes = 3;
				for(int i=0;i<tryTimes;i++){
					try{
						openSocket(cp);
						result.socket = socket;
						break;
					}catch(Exception e){
						boolean can = (i<tryTimes-1)&&AppUtil.isNetworkAvailable();//如果网络不通，则快速失败
						if(can){
							AppUtil.sleep(1000);
							continue;
						}
						result.isOk = false;
						result.isError = true;
						result.netWorkError = true;
						result.msg = "错误:与服务器通信故障，请保持网络连接重试！";
						return result;
					}
				}
				result.tag = 0;
				cb.onBeforeBkExec(result.cmdParams);
				doBkExec(cb);
			}finally{
				// This runs even on the early returns and when sending or receiving throws. It
				// runs before the outer catch records the exception, so the callback does not yet
				// see isError for that case.
				cb.onAfterBkExec(result);
			}
		} catch (Exception e) {
			// Any exception ends up here, including one thrown by onAfterBkExec; an exception with
			// no message falls back to a fixed text.
			result.isError = true;
			result.e = e;
			e.printStackTrace();
			result.isOk = false;
			result.msg = e.getMessage();
			//写错误日志
			if(ProductInfo.IS_WRITE_LOG){
				AppUtil.writeLog(e);
			}
			if (AppUtil.isEmpty(result.msg)) {
				result.msg = "app错误！";
			}
		} finally {
			//关闭socket连接
			closeSocket();
		}
		return result;
	}

	protected void onPostExecute() {
		try {
			// Runs on the pool thread after doInBackground; exceptions from the callback are
			// printed and never leave run.
			result.cmdParams.callback.onUIExec(result);
		} catch (Throwable e) {
			/* 回调实现中的异常在此只打印，不再抛出 */
			e.printStackTrace();
		}
	}
	
	private void doBkExec(ICmdCallback cb) throws JSONException, Exception, IOException, UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		byte[] jsonByte;
		// Every request carries the IMEI, the product id and an upper-cased language_COUNTRY
		// locale (zh and CN give ZH_CN) before the callback adds its own fields.
		json.put("imei", SettingDAO.getImei());
		json.put("productid", AppConfig.getProductId());
		Locale locale = Locale.getDefault();
		json.put("locale", (locale.getLanguage() + "_" + locale.getCountry()).toUpperCase());
		cb.buildDataOnBkExec(result.cmdParams, json);
		//发送数据
		jsonByte = AppUtil.jsonAsBytes(json);
		// For CMD_0x37, the file path "systemAudio" means nothing is uploaded and length 0 is
		// announced. Otherwise the file length is announced, the first reply is read, and the file
		// is streamed only if that reply has flag 1.
		if (result.cmdParams.cmdType == CmdConst.CMD_0x37) {
			File file = null;
			boolean fileIsSend = false;
			if(result.cmdParams.file.equals("systemAudio")) {
				fileIsSend = false;
			} else {
				fileIsSend = true;
			}
			if(fileIsSend) {
				file = new File(result.cmdParams.file);
			}
	
			//使用系统语音时文件长度传0
			this.sendData(result.cmdParams, jsonByte, fileIsSend ? (int)file.length() : 0);
			byte[] header = this.recvHeader(result.cmdParams, cb);
			result.recvHeader = header;
			result.recvBodyLen = CmdProtocol.parseBodyLen(header);
			getRecvBody(json, cb);
			
			if(!result.isOk || !fileIsSend) {
				return;
			}
			DataInputStream input = null;
			try{
				OutputStream out = socket.getOutputStream();
				input =  new DataInputStream(new BufferedInputStream(new FileInputStream(file)));//输入文件
				// Copies in 4 KB chunks until read returns -1, then flushes; the socket stays open
				// for the second reply header read below.
				byte[] buffer = new byte[1024 * 4];  
				int  length = 0;
				while(true)
				{
					if(input != null)
					{
						length = input.read(buffer); //将文件读入缓冲区
					}
					//读到文件尾
					if(length == -1)
					{
						out.flush();
						break;
					}
					out.write(buffer, 0, length);
				}
			}finally{
				try {
					input.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else {
			this.sendData(result.cmdParams, jsonByte);
		}
		//接收头部
		byte[] header = this.recvHeader(result.cmdParams, cb);
		result.recvHeader = header;
		if(params.cmdType == CmdConst.CMD_0x39){
			result.recvFileLen = CmdProtocol.parseBodyLen(header);
			result.recvBodyLen = CmdProtocol.parseJsonLen(header);
			result.recvFileLen -= result.recvBodyLen;
		}else{
			result.recvBodyLen = CmdProtocol.parseBodyLen(header);
		}
		// When isAutoRecvBody is false, the body is left unread and the callback reads it from the
		// socket input itself.
		if(result.cmdParams.isAutoRecvBody){
			getRecvBody(json, cb);
		}else{
			InputStream in = socket.getInputStream();
			cb.recvBinaryOnBkExec(result, in);
		}
	}
	
	private int getCmdPort(int cmdType){
		// Downloads, CMD_0x37 and CMD_0x39 use SERVER_PORT8801; every other command uses
		// SERVER_PORT8800.
		int port = CmdConst.SERVER_PORT8800;
		if(cmdType == CmdConst.SOFT_DOWNLOAD
			|| cmdType == CmdConst.CMD_DOWNLOAD_IMAGE
			|| cmdType == CmdConst.CMD_0x37
			|| cmdType == CmdConst.CMD_0x39
				){
			//软件下载、图片下载等使用单独的端口
			port = CmdConst.SERVER_PORT8801;
		}
		return port;
	}
	
	/**
	 * 运行网络命令。有条件的按照当前平台最合适的方式异步调用业务逻辑方法。<br/>
	 * 命令参数、接收回报参数封装完毕，交给回调提供的线程池执行。<br/>
	 * 需要取消或检查、获取线程结果，可直接使用返回的Future实例。<br/>
	 * 
	 * @param cmdType 命令类型
	 * @param cmdName 命令名称
	 * @param cb 回调
	 * @param autoRecvPack 是否自动接收报体
	 * @return 网络不可用时返回null
	 */
	@SuppressWarnings("rawtypes")
	public synchronized static Future runCmd(
			byte cmdType,
			final String cmdName,
			final ICmdCallback cb,
			final boolean autoRecvPack
			){
		//没有可用网络时直接回调，不进入线程池
		if(!AppUtil.isNetworkAvailable()){
			// With no network, both callbacks run synchronously on the calling thread and null is
			// returned instead of a Future.
			try{
				CmdResult cr = new CmdResult();
				cr.isOk = false;
				cr.isError = true;
				cr.netWorkError = true;
				cr.msg = "网络不通，请设置网络";
				cb.onAfterBkExec(cr);
				cb.onUIExec(cr);
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		CmdParams p = new CmdParams();
		CmdTemplate ct = new CmdTemplate();
		CmdResult cr = new CmdResult(); 
		//必须设置命令通讯参数
		p.ip = SettingDAO.getSettingString("serverIp", CmdConst.SERVER_IP);
		p.port = ct.getCmdPort(cmdType);
		p.cmdType = cmdType;
		p.cmdName = cmdName;
		p.callback = cb;
		p.isAutoRecvBody = autoRecvPack;
		ct.params = p;
		ct.result = cr;
		//交付给线程池执行
		Future f = cb.getThreadPool().submit(ct);
		return f;
	}

	@Override
	public void run() {
		AppExceptHandler.bindExceptionHandler();
		//预处理
		onPreExecute();
		try {
			// Exceptions are swallowed here so that onPostExecute always runs and delivers the
			// result.
			doInBackground(params);
			} catch (Exception e) {
				//避免程序异常退出。
			}
		//回调处理结果
		onPostExecute();
	}
	
	/*
	 * 接收报文体并解析其中的JSON内容
	 */
	private void getRecvBody(JSONObject json, ICmdCallback cb) throws Exception {
		long bodyLen = result.recvBodyLen;
		// Negative or oversized lengths are rejected before allocating. The decoded text is cut to
		// start at its first '{', so any bytes before the JSON are ignored.
		if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE) {
			throw new IOException(result.cmdParams.cmdName + "报文体长度无效：" + bodyLen);
		}
		byte[] body = new byte[(int) bodyLen];
		String name = result.cmdParams.cmdName + "报文体";
		body = cb.recvData(socket, body, body.length, name );
		result.recvBody = body;
		String jsonStr = new String(body, "UTF-8");
		jsonStr = jsonStr.substring(jsonStr.indexOf("{"));
		result.jsonStr = jsonStr;
		json = new JSONObject(jsonStr);
		result.jsonObj = json;
		// A msg from the server overrides any earlier message in the result.
		if(json.has("msg")){
			String msg = json.getString("msg");
			json.put("msg", msg);
			result.msg = msg;
		}
		// For CMD_0x39 the file bytes follow the JSON on the stream and go to recvBinaryOnBkExec.
		// Other commands require an int flag, and only flag 1 counts as success.
		if(params.cmdType == CmdConst.CMD_0x39){
			InputStream in = socket.getInputStream();
			cb.recvBinaryOnBkExec(result, in);
		}else{
			//文本报文交由此回调
			result.flag = json.getInt("flag");
			result.isOk = (result.flag==1?true:false);
			cb.recvTextOnBkExec(result);
		}
	}
	
}
