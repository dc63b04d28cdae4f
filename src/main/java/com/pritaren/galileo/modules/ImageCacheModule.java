/*
 * Reports and clears Glide's on-disk image cache for Weex pages. Both methods are marked uiThread
 * = false because they touch the disk.
 */
package com.pritaren.galileo.modules;

import com.pritaren.galileo.common.AppUtils;
import com.bumptech.glide.Glide;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;

public class ImageCacheModule extends WXModule {

    private static final String TAG = "ImageCacheModule";

    @JSMethod(uiThread = false)
    public void getCacheSize(final JSCallback callback) {
        File folder = Glide.getPhotoCacheDir(AppUtils.getContext());
        if (callback != null) {
            long size = getFolderSize(folder);
            // Converts bytes to whole KB, then shows MB once there are at least 1024 KB. For
            // example, 3,500,000 bytes becomes 3417 KB, shown as "3 MB" because integer division
            // truncates.
            size /= 1024;
            String readableSize = size < 1024 ? (size + " KB") : (size / 1024 + " MB");
            callback.invoke(readableSize);
        }
    }

    /**
     * Adds up file lengths recursively through subdirectories. A null or missing folder counts as
     * 0.
     */
    private long getFolderSize(File f) {
        long size = 0;
        if (f == null || !f.exists()) return 0;
        File flist[] = f.listFiles();
        for (File file : flist) {
            if (file.isDirectory()) size += getFolderSize(file);
            else size += file.length();
        }
        return size;
    }

    @JSMethod(uiThread = false)
    public void cleanImgCache(final JSCallback callback) {
        // Glide's clearDiskCache must run off the main thread, which uiThread = false allows.
        Glide.get(AppUtils.getContext()).clearDiskCache();
        if (callback != null) callback.invoke("success");
    }

}
