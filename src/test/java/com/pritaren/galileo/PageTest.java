package com.pritaren.galileo;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.game.activity.LaunchActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a user does (launcher, then the entry page) and calls modules as the page does. */
public abstract class PageTest {
    protected Application app;
    protected WeexActivity activity;
    protected WXSDKInstance page;

    /** Called by each test class's @Before, or by a test once it has done what comes before the app. */
    public void openEntryPage() {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        activity = Robolectric.buildActivity(WeexActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        page = activity.getActiveInstance();
    }

    /** The page's call of module.method; args as the page's JSON text (callback ids are strings). */
    protected Object call(String module, String method, String jsonArgs) {
        JSONArray args = JSON.parseArray(jsonArgs);
        return WXSDKManager.getInstance().getWXBridgeManager().callNativeModule(page.getInstanceId(), module, method, args, null);
    }

    /** The latest answer to that callback id, waiting up to 5 s for background work; null if none. */
    protected Object answer(String callbackId) {
        for (int i = 0; i < 250; i++) {
            idle();
            for (int j = page.getCallbackResults().size() - 1; j >= 0; j--) {
                WXSDKInstance.CallbackResult result = page.getCallbackResults().get(j);
                if (result.callbackId.equals(callbackId)) {
                    return result.data;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
