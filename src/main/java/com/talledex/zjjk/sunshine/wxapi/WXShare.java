/*
 * Builds WeChat share and invite requests and sends them through one IWXAPI registered in the
 * constructor. Each request carries a transaction tag, share or invite, which WXEntryActivity
 * reads to choose its toast and broadcast. wType 0 targets a chat session and 1 the timeline.
 * Image shares carry a scaled PNG thumbnail made by bmpToByteArray.
 */
package com.talledex.zjjk.sunshine.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享与邀请
 * 
 */
public class WXShare {
	private IWXAPI api;

	public WXShare(Context context) {
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	public boolean estimateWinXin(){
		return api.isWXAppInstalled();
	}

		
	public void weixinShare(Bitmap b,int wType) {
		WXImageObject imgObj = new WXImageObject(b);
		
		WXMediaMessage msg = new WXMediaMessage();
		// 缩略图按原图比例缩到150像素以内，微信不收过大的缩略图
		float thumbScale = 150f / Math.max(b.getWidth(), b.getHeight());
		// Example: a 600x300 bitmap gives a scale of 0.25 and a 150x38 thumbnail (37.5 rounds to
		// 38); Math.max(1, …) keeps a side from rounding to zero.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * thumbScale)),
				Math.max(1, Math.round(b.getHeight() * thumbScale)), true);
		msg.mediaObject = imgObj;
		// Passing true recycles only the thumbnail after encoding; the original b is still held by
		// imgObj.
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction ="share";
		req.message = msg;
		// Any other wType leaves scene at the request's default value.
		if(wType==0){
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if(wType==1){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		
		api.sendReq(req);
	}
	
	public void weixinInvite(String urlStr,int wType){
		WXWebpageObject webpageObj=new WXWebpageObject();
		webpageObj.webpageUrl = urlStr;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpageObj;
        msg.title="团队挑战赛";
        msg.description="我邀请你来与我一起挑战，共同挥洒汗水，赢取奖励。";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
		if(wType==0){
			req.transaction ="invite";
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if(wType==1){
			req.transaction ="invite";
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
      req.message = msg;
      api.sendReq(req);
	}
	
	/**
	 * 图片压缩为PNG字节数组
	 * @param needRecycle 是否回收原图
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens after compress has written every byte, so the returned array is still
		// complete.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
