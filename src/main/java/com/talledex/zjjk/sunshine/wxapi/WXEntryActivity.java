/*
 * Receives the WeChat SDK callbacks for this app's login, share and invite requests, and turns
 * each result into a toast, a broadcast or a next screen. onCreate and onNewIntent both pass the
 * incoming intent to the IWXAPI, which calls onResp. For a successful login, a worker thread
 * exchanges the returned code through WxGetTokenUtils. It then reads access_token and openid from
 * BaseDAO and fetches the user JSON into userJsonStr. If that JSON equals the saved userinfo_data,
 * the login is handled locally; otherwise Cmd4B uploads it and reports back through mHandler.
 */
package com.talledex.zjjk.sunshine.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talledex.zjjk.MyDialog;
import com.talledex.zjjk.cmd.impl.Cmd4B;
import com.talledex.zjjk.sunshine.BaseInfoForm;
import com.talledex.zjjk.utils.ActivityUtils;
import com.talledex.zjjk.utils.AppUtil;
import com.talledex.zjjk.utils.BaseDAO;

/**
 * 类描述：授权成功后跳转的Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Broadcast when the user JSON is empty or when the upload reports failure.
     */
    public static final String LOGIN_ERROR="com.talledex.zjjk.fragment.login.error.team";
	/**
	 * Broadcast after a successful invite, with the extra inviteVal set to 1.
	 */
	public static final String INVITE_SUC = "com.talledex.zjjk.wx.api.invite.succ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWeChat();
    }
    private void initWeChat(){
    	// Sets AppUtil's shared context only when it is still null, so an existing one is kept.
    	if(AppUtil.ctx==null){
    		AppUtil.ctx=getApplicationContext();
    	}
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    	api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent() current for this reused instance before the
        // new result is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    	Log.e("!!!!", "微信发送请求");
    }

    @Override
    public void onResp(BaseResp resp) {
    	// transaction is the tag the request was sent with, and it picks the branch in every
    	// errCode case; WXShare sets share and invite.
    	String  transaction=resp.transaction;
    	switch (resp.errCode) {

	    	case BaseResp.ErrCode.ERR_OK:
	    		// The login branch ends the switch at its own break, so the share and invite
	    		// checks below run only for other tags.
	    		if(transaction.equals("login")){
	    			//登录授权实现
	                SendAuth.Resp sResp = (SendAuth.Resp) resp;
	    			// The dialog is built once per activity and reused on later logins.
	    			if(mDialog==null){
	    				mDialog=ActivityUtils.showRefreshDialog(this);
	    			}
	    			mDialog.show();
	    			new Thread(new Runnable() {				
	    				@Override
	    				public void run() {
	    					try {
	    			    		//通过code获取access_token,得到openid
	    						String url_access="https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+sResp.code+"&grant_type=authorization_code";
	    			// Both network calls run on this worker thread; the token request's results
	    			// are read back from BaseDAO, and user info is fetched only when access_token
	    			// is non-empty.
	    			WxGetTokenUtils.getTokenUtils().getHttpsData( url_access,WxGetTokenUtils.getToken);
	    			String access_token= BaseDAO.getSettingString("access_token", "");
	    			String openid=BaseDAO.getSettingString("openid", "");
	    				
	    				if(access_token!=null&&!access_token.equals("")){
	    					//解析微信用户等信息
	    					String url_userInfo="https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
	    					//返回得到微信用户的信息
	    	    		 	userJsonStr=WxGetTokenUtils.getTokenUtils().getHttpsData(url_userInfo, "userInfo");
	    		   }else{
	    			   AppUtil.toast("授权登录失败!");
	    		   }
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}finally{
	    						// Runs even after an exception, in which case userJsonStr keeps
	    						// its earlier value (initially empty) and the branches below
	    						// decide.
	    						String userinfo_preData= BaseDAO.getSettingString("userinfo_data", "");
	    						// 没有取到用户信息时不当作本地登录
	    						if(userJsonStr.equals("")||!userJsonStr.equals(userinfo_preData)){
	    							if(!userJsonStr.equals("")){
	    							//联网登录	
	    								Cmd4B.execute(mHandler,userJsonStr);
	    							}else{
	    						    sendBroadcast(new Intent(LOGIN_ERROR));
	    							AppUtil.toast("获取用户信息失败!");
	    							// Clearing both tokens and the cached JSON makes the next
	    							// login take the network path again.
	    							BaseDAO.saveParam("refresh_token", "");
	    							BaseDAO.saveParam("access_token", "");
	    							BaseDAO.saveParam("userinfo_data", "");
	    							if(mDialog!=null){
	    								mDialog.dismiss();
	    							}
	    							finish();
	    							}
	    						}else{
	    							//本地读取登录
	    							startActivity(new Intent(WXEntryActivity.this, BaseInfoForm.class));	
	    							sendBroadcast(new Intent("com.talledex.zjjk.fragment.login.succ.menu"));
	    							if(mDialog!=null){
	    								mDialog.dismiss();
	    							};
	    						    finish();
	    						}			
	    					}
	    				}
	    			}).start();
	    			break;
	    		}
	    		if(transaction.equals("share")){
	    			AppUtil.toast("分享成功");
	    			finish();
	    		}else if(transaction.equals("invite")){
	    			AppUtil.toast("邀请发送成功");
	    			sendBroadcast(new Intent(INVITE_SUC).putExtra("inviteVal",1));
	    			finish();
	    		}
				break;
			
			// For login responses, these error cases only finish the activity, with no toast or
			// broadcast.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if(transaction.equals("share")){
					AppUtil.toast("分享失败");
				}else if(transaction.equals("invite")){
					AppUtil.toast("邀请发送失败");
				}
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if(transaction.equals("share")){
					AppUtil.toast("分享取消");
				}else if(transaction.equals("invite")){
					AppUtil.toast("取消邀请");
				}
				finish();
				break;
			default:
				if(transaction.equals("share")){
					AppUtil.toast("分享失败");
				}else if(transaction.equals("invite")){
					AppUtil.toast("邀请发送失败");
				}
				finish();
				break;
		}   	  	
    }
    
    private MyDialog mDialog;
    private String userJsonStr="";
	 /**
	  * Receives Cmd4B's result: what 10 broadcasts LOGIN_ERROR, shows the sent message or a
	  * default, and clears the saved tokens; what 11 broadcasts success and opens BaseInfoForm.
	  */
	 private Handler mHandler =new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {	
			switch (msg.what) {
			case 10:
				sendBroadcast(new Intent(LOGIN_ERROR));
				AppUtil.toast(msg.getData().getString("message", "上传登录失败!"));
				
				BaseDAO.saveParam("refresh_token", "");
				BaseDAO.saveParam("access_token", "");
				BaseDAO.saveParam("userinfo_data", "");
				Log.e("!!!", "上传绑定微信失败!");
				break;
				
			case 11:
				sendBroadcast(new Intent("com.talledex.zjjk.fragment.login.succ.menu"));
				startActivity(new Intent(WXEntryActivity.this, BaseInfoForm.class));
			    // userinfo_data is saved only after a successful upload, and that saved copy later
			    // lets the same JSON take the local path.
			    BaseDAO.saveParam("userinfo_data", userJsonStr);		
				break;
				
			default:
				break;
			}
			if(mDialog!=null){
				mDialog.dismiss();
			};
			 // Every message, including an unknown what, dismisses the dialog and closes the
			 // activity; returning false still lets handleMessage run.
			 finish();
			return false;
		}
	});
	
}
