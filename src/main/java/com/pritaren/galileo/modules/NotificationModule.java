/*
 * Bridges push-notification state, kept in static fields, to Weex scripts. The device token
 * arrives from outside through onReceiveDeviceToken. registerRemoteNotification answers at once
 * when a token is known and otherwise queues the callback, and the queue is flushed and emptied
 * when the token arrives. setLatestNotificationInfo stores the last payload, which
 * getLatestNotificationInfo reads until clearNotificationInfo resets it. setUserId binds or
 * removes the user as a push alias, remembering the previous id so it can be deleted.
 */
package com.pritaren.galileo.modules;

import android.text.TextUtils;
import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationModule extends WXModule {
    private static final String TAG = "NotificationModule";

    /**
     * Volatile so a token written on one thread is seen by bridge calls on another. Null or empty
     * means no token has arrived yet.
     */
    private static volatile String sDeviceToken;

    /**
     * Callbacks waiting for the token. Each is answered once when the token arrives and then
     * dropped by the clear below.
     */
    private static final List<JSCallback> sRegisterRemoteNotificationCallbacks = new ArrayList<>();

    private static Map<String, ?> sLatestNotificationInfo;

    public static void onReceiveDeviceToken(String deviceToken) {
        sDeviceToken = deviceToken;
        if (TextUtils.isEmpty(sDeviceToken)) {
            // A missing token becomes "failure", so queued callbacks still get an answer. Later
            // registrations are then answered immediately instead of being queued.
            sDeviceToken = "failure";
        }
        for (JSCallback callback : sRegisterRemoteNotificationCallbacks) {
            callback.invoke(sDeviceToken);
        }
        sRegisterRemoteNotificationCallbacks.clear();
    }

    public static void setLatestNotificationInfo(Map<String, ?> info) {
        sLatestNotificationInfo = info;
    }

    @JSMethod()
    public void registerRemoteNotification(JSCallback callback) {
        if (callback != null) {
            if (TextUtils.isEmpty(sDeviceToken)) {
                sRegisterRemoteNotificationCallbacks.add(callback);
            } else {
                callback.invoke(sDeviceToken);
            }
        }
    }

    @JSMethod()
    public void getLatestNotificationInfo(JSCallback callback) {
        if (callback != null) {
            // Passes null when nothing has been stored or after clearNotificationInfo.
            callback.invoke(sLatestNotificationInfo);
        }
    }

    @JSMethod()
    public void clearNotificationInfo(JSCallback callback) {
        sLatestNotificationInfo = null;

        if (callback != null) {
            callback.invoke("success");
        }
    }

    /**
     * The id from the last setUserId call, empty ones included, used to find which alias to
     * delete.
     */
    private static String sLastUserId;

    @JSMethod()
    public void setUserId(final String userId, final JSCallback callback) {
        PushAgent pushAgent = PushAgent.getInstance(mWXSDKInstance.getContext());
        UTrack.ICallBack iCallBack = new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.e(TAG, "设置umeng alias: " + isSuccess + "  userId: " + userId + "  message: " + message);
                if (callback != null) {
                    if (isSuccess) {
                        callback.invoke("success");
                    } else {
                        callback.invoke("failure");
                    }
                }
            }
        };
        // A non-empty id is added as a "user_id" alias. An empty id deletes the previous alias
        // instead; for example, "42" followed by "" deletes alias "42". An empty id with no
        // previous id calls neither, so the callback is never invoked.
        if (!TextUtils.isEmpty(userId)) {
            pushAgent.addAlias(userId, "user_id", iCallBack);
        } else if (!TextUtils.isEmpty(sLastUserId)) {
            pushAgent.deleteAlias(sLastUserId, "user_id", iCallBack);
        }
        // Stored even when empty, so a second empty call after a removal does nothing.
        sLastUserId = userId;
    }

    @JSMethod()
    public void getRemoteNotificationSettings(JSCallback callback) {
        if (callback != null) {
            callback.invoke("failure");
        }
    }

    @JSMethod()
    public void setupLocalNotification(Map options, JSCallback callback) {
        if (callback != null) {
            callback.invoke("failure");
        }
    }

    @JSMethod()
    public void cancelAllLocalNotifications(JSCallback callback) {
        if (callback != null) {
            callback.invoke("failure");
        }
    }

    @JSMethod()
    public void setAppBadgeNumber(JSCallback callback) {
        if (callback != null) {
            callback.invoke("failure");
        }
    }

    @JSMethod()
    public void sendNotification(JSCallback callback) {
        if (callback != null) {
            callback.invoke("failure");
        }
    }
}
