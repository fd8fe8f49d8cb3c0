// Stand-in for the WeChat SDK's WXImageObject (old package com.tencent.mm.sdk, not served): a shared image.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public final Bitmap bitmap;

	/**
	 * Keeps the Bitmap as it is. The SDK's constructor instead compresses it into imageData bytes.
	 */
	public WXImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
