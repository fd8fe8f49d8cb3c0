// Stand-in for the WeChat SDK's WXMediaMessage (old package com.tencent.mm.sdk, not served): the shared message.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
