/*
 * Loads one or more image URLs as bitmaps with Glide and reports each result, then a batch
 * summary, to a listener. load builds an ImageItem for each URL and starts each fetch on the main
 * thread, either directly or through the main handler. Every success, failure or empty URL ends in
 * onImageDone. That method records the bitmap in the shared items array, notifies for that image
 * and, once every slot is loaded, classifies the batch by how many bitmaps are non-null.
 */
package com.pritaren.galileo.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pritaren.galileo.common.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 批量下载图片。加载一或多张图片，监听最终结果；
 * 1.如果其中一张失败，继续加载，最终有若干成功，最终返回部分结果（success+fail）给Listener；
 * 2.每有一张加载完毕，通知一次listener；
 */
public class BatchImageLoader {

    /**
     * Marks the slot done and, once every item is loaded, counts non-null bitmaps: with 3 items, 2
     * bitmaps give Partial_Success, 0 give All_Fail and 3 give All_Success. Nothing is recorded
     * for the listener when it is null, though the item state is still updated.
     */
    private static void onImageDone(ImageItem[] items, int position, Bitmap bitmap,
                                    Listener listener) {
        ImageItem item = items[position];
        item.bitmap = bitmap;
        item.loaded = true;
        if (listener != null) {
            listener.onImageLoaded(position, item);
            boolean isEnd = true;
            int success = 0;
            for (ImageItem v : items) {
                // A null slot means load has not yet created that item, for example when Glide
                // answers synchronously while the loop is still running, so the batch is not
                // finished yet.
                if (v == null || !v.loaded) {
                    isEnd = false;
                    break;
                } else {
                    if (v.bitmap != null) {
                        success++;
                    }
                }
            }
            if (isEnd) {
                if (success == 0) {
                    listener.onBatchFinished(items, LoadResult.All_Fail);
                } else if (success == items.length) {
                    listener.onBatchFinished(items, LoadResult.All_Success);
                } else {
                    listener.onBatchFinished(items, LoadResult.Partial_Success);
                }
            }
        }
    }

    /**
     * @param listener 所有图片结束，则通知listener，无论是否成功
     */
    public static void load(final Context context, final Listener listener, final String... urls) {
        // A missing or empty URL list is rejected up front; with zero items no slot could ever
        // complete, and onBatchFinished would never fire.
        if (urls == null || urls.length <= 0) {
            throw new IllegalArgumentException("批量下载：图片链接缺失");
        }
        final ImageItem[] items = new ImageItem[urls.length];
        for (int i = 0; i < items.length; i++) {
            final String url = urls[i];
            items[i] = new ImageItem(url);
            final int index = i;
            // Glide requests must start on the main thread, so callers on other threads hand each
            // fetch to the main handler; all these posts share the same items array.
            if (AppUtils.isMainThread()) {
                loadOne(context, items, index, url, listener);
            } else {
                AppUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadOne(context, items, index, url, listener);
                    }
                });
            }
        }
    }

    private static void loadOne(final Context context, final ImageItem[] items, final int index,
                                String url, final Listener listener) {
        // A null or empty URL counts as a failed load without any request, so the batch can still
        // complete.
        if (TextUtils.isEmpty(url)) {
            onImageDone(items, index, null, listener);
        } else {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            onImageDone(items, index, bitmap, listener);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            onImageDone(items, index, null, listener);
                        }
                    });
        }
    }

    public interface Listener {
        void onImageLoaded(int position, ImageItem item);

        /**
         * 所有图片均返回结果（即为加载），无论成功或失败。
         * 回调后将不在产生其它回调。
         */
        void onBatchFinished(ImageItem[] results, LoadResult result);
    }

    public static enum LoadResult {
        All_Success,
        All_Fail,
        Partial_Success;
    }

    /**
     * Holds one URL's outcome: bitmap stays null on failure, and loaded turns true once a result
     * of either kind arrives.
     */
    public static final class ImageItem {
        private final String url;
        private Bitmap bitmap;
        private boolean loaded;

        private ImageItem(String url) {
            this.url = url;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
