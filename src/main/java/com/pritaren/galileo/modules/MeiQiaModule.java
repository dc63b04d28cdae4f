package com.pritaren.galileo.modules;

import android.content.Intent;

import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.game.R;
import com.meiqia.core.b.f;
import com.meiqia.core.c.j;
import com.meiqia.meiqiasdk.h.g;
import com.meiqia.meiqiasdk.h.k;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weex module for the chat screen. It fires the global "MeiQiaChatStateNotification" event with
 * state "begin" when the screen is started and "end" when its result comes back.
 */
public class MeiQiaModule extends WXModule {
    private static String MeiQiaChatStateNotification = "MeiQiaChatStateNotification";
    private static int MEIQIA_ACTIVITY_REQUEST_CODE = 19;

    @JSMethod()
    public void showMeiQiaViewControllerWithUserInfo(Map info) {
        WeexActivity context = WeexActivity.getInstance();
        // Copies info into a new HashMap, so the caller's map is not touched.
        HashMap hashMap = new HashMap(info);
        Intent intent = new k(context).a(hashMap).a();
        // Request code 19 is the value onActivityResult matches to fire "end", so the two must
        // stay in step.
        context.startActivityForResult(intent, MEIQIA_ACTIVITY_REQUEST_CODE);

        // MeiQiaChatStateNotification
        HashMap<String, Object> params = new HashMap<>();
        params.put("state", "begin");
        mWXSDKInstance.fireGlobalEventCallback(MeiQiaChatStateNotification, params);
    }

    @JSMethod()
    public void getMeiQiaUnreadMsgCount(final JSCallback callback) {
        // Both overrides answer with a number: the list's size from one, and 0 from the other.
        com.meiqia.core.a_2.a(WeexActivity.getInstance()).a(new j() {
            @Override
            public void a(List<f> list) {
                if (callback != null) {
                    callback.invoke(list.size());
                }
            }

            @Override
            public void a(int i, String s) {
                if (callback != null) {
                    callback.invoke(0);
                }
            }
        });
    }

    public static void customMeiqiaSDK() {
        g.a_2.a = g.a_2.a_3.CENTER;
        g.a_2.h = R.color.colorTextWhite;
        g.a_2.b = R.color.colorPrimary;
        g.a_2.c = R.color.colorTextWhite;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for code 19 fires "end". resultCode and data are not checked.
        if (requestCode == MEIQIA_ACTIVITY_REQUEST_CODE) {
            // MeiQiaChatStateNotification
            HashMap<String, Object> params = new HashMap<>();
            params.put("state", "end");
            mWXSDKInstance.fireGlobalEventCallback(MeiQiaChatStateNotification, params);
        }
    }
}
