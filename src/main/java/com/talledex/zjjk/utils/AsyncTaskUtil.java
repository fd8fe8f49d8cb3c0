package com.talledex.zjjk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * 下载头像: 保存到IMAGE_PATH/head/下, 放入内存缓存, 图片控件仍在等这个地址时回调显示.
 */
public class AsyncTaskUtil extends AsyncTask<Void, Void, Bitmap> {
	private String url;
	private ImageView imageView;
	private AsyncImageUtil.ImageUrlBitmap callback;
	private Map<String, Bitmap> imagesCache;
	private Map<String, AsyncTaskUtil> tasks;
	private String imageName;

	public AsyncTaskUtil(String url, ImageView imageView, AsyncImageUtil.ImageUrlBitmap callback,
			Map<String, Bitmap> imagesCache, Map<String, AsyncTaskUtil> tasks, String imageName) {
		this.url = url;
		this.imageView = imageView;
		this.callback = callback;
		this.imagesCache = imagesCache;
		this.tasks = tasks;
		this.imageName = imageName;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			in.close();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data.toByteArray(), 0, data.size());
			if (bitmap != null && imageName != null) {
				File file = new File(AppUtil.IMAGE_PATH + "head/", imageName);
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				data.writeTo(out);
				out.close();
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		tasks.remove(url);
		if (bitmap == null) {
			return;
		}
		if (imagesCache != null) {
			imagesCache.put(url, bitmap);
		}
		if (url.equals(imageView.getTag())) {
			callback.setImageBitmap(bitmap, imageView, url);
		}
	}
}
