package com.pritaren.galileo.common;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pritaren.galileo.activity.WeexActivity;
import com.taobao.weex.WXSDKInstance;

/**
 * The part of a Weex screen's life that the app adds beside the page: it may wrap the page's
 * view, and it hears of the render's outcome and of keys.
 */
public class ActivityDelegate {
    private static final String TAG = "ActivityDelegate";
    private final WeexActivity activity;

    public ActivityDelegate(WeexActivity activity) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDispatchTouchEvent(MotionEvent event) {
    }

    /**
     * A view to put in the page's place, or null to show the page's own view.
     */
    public View onViewCreated(WXSDKInstance instance, View view) {
        return null;
    }

    public void onRenderSuccess(WXSDKInstance instance) {
        Log.i(TAG, "rendered " + instance.getBundleUrl() + " in " + activity.getClass().getSimpleName());
    }

    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
