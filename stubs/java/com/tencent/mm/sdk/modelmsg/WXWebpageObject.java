// Stand-in for the WeChat SDK's WXWebpageObject (old package com.tencent.mm.sdk, not served): a shared link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
