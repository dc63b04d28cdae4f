/*
 * Replaces the current activity stack with a fresh WeexActivity and flip animations. switchToURL
 * opens a given URL. showLaunch opens the entry URL of the current hot-update bundle.
 */
package com.pritaren.galileo.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.hotUpdate.HotUpdate;
import com.pritaren.game.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class LaunchModule extends WXModule {

    private static final String TAG = "LaunchModule";

    @JSMethod
    public void switchToURL(String url) {
        Intent intent;
        Uri uri = Uri.parse(url);

        Context c = mWXSDKInstance.getContext();
        intent = new Intent(c, WeexActivity.class);
        intent.setData(uri);
        // CLEAR_TASK with NEW_TASK finishes every activity already in the task, so the new
        // WeexActivity becomes the only one and back cannot return to the old page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The transition animations and the launch-switch flag are passed as extras for the new
        // activity to read.
        intent.putExtra("TransitionIn", R.anim.flip_in);
        intent.putExtra("TransitionOut", R.anim.flip_out);
        intent.putExtra("isLaunchSwitch", true);
        c.startActivity(intent);
        // When the context is an Activity, the enter animation is set to 0 (none) and the current
        // screen leaves with flip_out.
        if (c instanceof Activity) {
            ((Activity) c).overridePendingTransition(0, R.anim.flip_out);
        }
    }

    @JSMethod
    public void showLaunch() {
        Intent intent;
        // Unlike switchToURL, the target comes from HotUpdate instead of the caller.
        Uri uri = HotUpdate.getInstance().bundleEntryURL();

        Context c = mWXSDKInstance.getContext();
        intent = new Intent(c, WeexActivity.class);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("TransitionIn", R.anim.flip_in);
        intent.putExtra("TransitionOut", R.anim.flip_out);
        intent.putExtra("isLaunchSwitch", true);
        c.startActivity(intent);
        if (c instanceof Activity) {
            ((Activity) c).overridePendingTransition(0, R.anim.flip_out);
        }
    }

}
