/*
 * Opens ImagePreviewActivity for a list of images passed from script, with the start index and
 * whether saving is allowed.
 */
package com.pritaren.galileo.modules;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.pritaren.galileo.activity.ImagePreviewActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewModule extends WXModule {
    private static final String TAG = "ImagePreviewModule";

    @JSMethod
    public void show(List imgList, int startIndex, boolean enableSave) {
        Context context = mWXSDKInstance.getContext();
        Intent intent = new Intent(context, ImagePreviewActivity.class);

        ArrayList<String> imgs = new ArrayList<>();
        // Each list element is cast to a fastjson JSONObject and its "url" string is taken. An
        // element without "url" adds a null entry.
        for (int i = 0; i < imgList.size(); i++) {
            imgs.add(i, ((JSONObject) imgList.get(i)).getString("url"));
        }
        intent.putExtra("imageList", imgs.toArray(new String[0]));
        intent.putExtra("startIndex", startIndex);
        intent.putExtra("enableSave", enableSave);
        // NEW_TASK lets startActivity work even when the instance's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
