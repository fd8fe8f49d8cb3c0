/*
 * Gives every ICmdCallback hook an empty default, so a command class overrides only the steps it
 * needs, and adds a shared routine that saves a binary reply to a file. writeToFile creates the
 * target directory and replaces any existing file. It then pulls the announced length off
 * cmdResult.socket in 32 KB chunks through recvData, which polls the socket until each chunk is
 * complete or a timeout passes. With a Context, progress, completion and failure appear in a
 * MyNotificationProgress notification, and the outcome is reported through cmdResult.isOk instead
 * of an exception.
 */
package com.talledex.zjjk.cmd;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talledex.zjjk.MyNotificationProgress;
import com.talledex.zjjk.ProductInfo;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.ThreadPool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 默认命令的实现。
 * 
 * 通过继承该类来实现【命令模板】。
 * 
 */
public class DefaultCmdImpl implements ICmdCallback {
	/**
	 * Activity class opened by the failure notification in writeToFile; it is static, so one
	 * setMainFormClass call serves every command.
	 */
	private static Class<?> mainform;

	public void onBeforeBkExec(CmdParams cmdParams) {
	}

	public void recvTextOnBkExec(CmdResult cmdResult) throws Exception {
	}

	public void recvBinaryOnBkExec(CmdResult cmdResult, InputStream in)
			throws Exception {
	}

	public void onUIExec(CmdResult cmdResult) {
	}

	public void buildHeaderOnBkExec(byte[] cmdHeader) throws Exception {
	}

	public void buildDataOnBkExec(CmdParams cmdParams,
			final JSONObject jsonObj)throws Exception {  
	}

	public void onAfterBkExec(CmdResult cmdResult) throws Exception {
	}

	public ExecutorService getThreadPool() {
		return ThreadPool.getDefaultThreadPool();
	}
	
	public void writeToFile(CmdResult cmdResult, InputStream in, String localPath, String filename, String notification) throws Exception{
		writeToFile(cmdResult, in, localPath, filename, notification, null);
	}
	
	/**
	 * 从输入流中读取二进制数据,写入文件。
	 * localPath: 例:/sdcard/
	 * filename: 例:r20090906-090909.ecg
	 * notification: 发送通知的文件描述。如:下载 xxx.
	 */
	public void writeToFile(CmdResult cmdResult, InputStream in, String localPath, String filename, String notification, final Context ctx) throws Exception{
		File dir = new File(localPath); 
		if(!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(localPath, filename); 
		// An existing file of that name is deleted first, so a download always starts from an
		// empty file.
		if(file.exists()) file.delete();
		
		int temp=1024*32;
		int remainLen=0;
		// Command CMD_0x39 takes its length from recvFileLen. Every other type uses recvBodyLen.
		if(cmdResult.cmdParams.cmdType==CmdConst.CMD_0x39) {
			remainLen=(int)cmdResult.recvFileLen;
		}else
			remainLen=(int)cmdResult.recvBodyLen;	
		
		int maxLen=remainLen;
		
		int n1=0, n11=0, n2=0;
		MyNotificationProgress myNp=null;
		if(ctx != null){
			// n1 counts whole 32 KB chunks and n2 is the update interval. For 4 MB, n1 = 128 and
			// n2 = 4, so progress is posted on every fourth chunk. At 60 chunks or fewer, every
			// chunk posts. Whenever n2 is used it is at least 2, because that branch needs n1 >
			// 60.
			n1 = maxLen/temp;
			n2 = n1/30;
			myNp = new MyNotificationProgress(ctx, ProductInfo.getAppName(), CmdTemplate.notification_update_id);
			myNp.notifyProgess(maxLen, 0);
		}
		
		FileOutputStream fOut=new FileOutputStream(file);
		OutputStream out=new BufferedOutputStream(fOut);
		
		try{ 
			byte[] buf=new byte[temp];
			int readLen; 
			while( remainLen>0 ) {
				n11++;
				
				readLen=remainLen>buf.length?buf.length:remainLen;
				
				// recvData returns only once exactly readLen bytes are in buf, or throws, which
				// leaves the loop for the catch block.
				recvData(cmdResult.socket, buf, readLen, notification);
				
				out.write(buf, 0, readLen);
				remainLen-=readLen;
				
				if(ctx != null){
					// 数据块较多时只按间隔刷新进度
					if(n1 > 60) {
						if(n11%n2 == 0) myNp.notifyProgess(maxLen, maxLen - remainLen);
					}
					else{
						myNp.notifyProgess(maxLen, maxLen - remainLen);
					}
				}
			}
			
			cmdResult.isOk=true;
			out.flush();
			out.close();
			if(ctx != null){
				AppUtil.sleep(500);
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + AppUtil.DOWNLOAD_APK_PATH + "HealthSensor.apk"), "application/vnd.android.package-archive"); 
				PendingIntent pIntent = PendingIntent.getActivity(AppUtil.ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				myNp.onFinish(pIntent, intent);
			}
			
		}catch (Exception e) { 
			// Any failure, including a timeout from recvData, ends here. It is reported only
			// through isOk = false and, with a Context, an error notification that opens mainform;
			// the partial file stays on disk.
			if(ctx != null){
				Intent intent = new Intent(AppUtil.ctx, mainform);
				PendingIntent pIntent = PendingIntent.getActivity(AppUtil.ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				myNp.onError(pIntent);
			}
			cmdResult.isOk=false;
		} finally{ 
			if (out!=null) 
				try {out.close();} catch (Exception e) {e.printStackTrace();}
		}
	}
	

	public static void setMainFormClass(Class<?> clsMainForm) {
		mainform = clsMainForm;
	}

	/**
	 * Fills buff[0..len) by polling socket.available() every 500 ms instead of blocking on read,
	 * capping each read at the bytes still missing, and returns the same array.
	 */
	public byte[] recvData(Socket socket, byte[] buff, int len, String notification) throws IOException {
		InputStream in=socket.getInputStream();
		int time = 0;
		int x=0; 
		while( true ) {
			int count=in.available();
			if( count>0 ) {
				int i=len-x;
				if(i>count) i=count;
				int y=in.read(buff,x,i);
				x+=y;
			}
			if(x>=len) return buff; 

			// time counts polls since the call began, not since the last data arrived. "下载软件"
			// therefore allows about 81 × 0.5 s ≈ 40 s in total, and any other notification about
			// 20 s, before CmdException is thrown.
			if(notification.equals("下载软件")){
				if(time > 80){
					String format = String.format("接收“%s”数据超时！", notification);
					throw new CmdException(format);
				}
			}else{
				if(time > 40){
					String format = String.format("接收“%s”数据超时！", notification);
					throw new CmdException(format);
					
				}
			}
			AppUtil.sleep(1000/2);
			time++;
		}
	}

}
