/*
 * Loads an avatar into an ImageView. It tries, in order, a caller-supplied memory map keyed by
 * URL, a file under AppUtil.IMAGE_PATH "head/", and finally a background AsyncTaskUtil download.
 * Running tasks are kept in the static mapThread keyed by URL and shared by all instances, so a
 * URL already being fetched does not start a second download.
 */
package com.talledex.zjjk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载头像
 */
public class AsyncImageUtil {

    private static Map<String, AsyncTaskUtil> mapThread = new HashMap<String, AsyncTaskUtil>();

    /**
     * 依次从内存缓存、本地文件加载头像,都没有时启动下载任务.
     */
    public void imageUrl(String url, ImageView mImageView, Map<String, Bitmap> map, String imagename, ImageUrlBitmap imageUrlBitmap) {

        Bitmap mmb = null;
        // The memory map is consulted only when both imagename and map are non-null.
        if (imagename != null && map != null) {
            mmb = map.get(url);
        }
        if (mmb != null && mImageView != null) {
            mImageView.setImageBitmap(mmb);
        } else {
            // Reads from disk or network only when the view's tag still equals url, so a view
            // re-tagged for another URL is not filled with this image.
            if (mImageView != null && url != null && url.equals(mImageView.getTag())) {
                // 没有图片名时没有本地文件可读
                Bitmap bitmapimage = imagename == null ? null
                        : BitmapFactory.decodeFile(new File(AppUtil.IMAGE_PATH + "head/", imagename).getPath());
                if (bitmapimage != null) {
                    mImageView.setImageBitmap(bitmapimage);
                } else {
                    // needCreateNewTask looks up the view's tag, which at this point equals url.
                    if (url != null && needCreateNewTask(mImageView)) {
                        // 开始下载
                        AsyncTaskUtil asyntt = new AsyncTaskUtil(url, mImageView, imageUrlBitmap, map, mapThread, imagename);

                        if (mImageView != null) {
                            // The task is started first and then recorded under its URL. The same
                            // mapThread is also handed to the task.
                            asyntt.execute();
                            // 任务缓存
                            mapThread.put(url, asyntt);
                        }

                    }
                }
            }

        }
    }

    // 判断是否需要创建新任务
    private boolean needCreateNewTask(ImageView mImageView) {
        // Returns true unless the tag's URL is already in mapThread; a null view always returns
        // true.
        boolean is = true;

        if (mImageView != null) {
            String curr_task_url = (String) mImageView.getTag();
            boolean isHas = isTasksContains(curr_task_url);
            if (isHas) {
                is = false;
            }
        }
        return is;
    }

    // 任务缓存中是否包含当前下载地址
    private boolean isTasksContains(String url) {
        boolean is = false;
        if (mapThread != null && mapThread.get(url) != null) {
            is = true;
        }
        return is;
    }

    /**
     * 图片url加载
     */
    public interface ImageUrlBitmap {
        public void setImageBitmap(Bitmap mmb, ImageView mImageView, String imageUrl);
    }
}
