// Stand-in for the WeChat SDK's SendMessageToWX (old package com.tencent.mm.sdk, not served): a share request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
	public static class Req extends BaseReq {
		/** 发给好友 */
		public static final int WXSceneSession = 0;
		/** 发到朋友圈 */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
