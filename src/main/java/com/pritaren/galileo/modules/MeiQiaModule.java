/*
 * Gives Weex scripts a customer-chat screen and its unread-message count.
 * showMeiQiaViewControllerWithUserInfo starts the chat activity for a result and fires a global
 * "begin" event. When onActivityResult later sees the same request code, it fires the matching
 * "end" event, so scripts can bracket a chat session. customMeiqiaSDK only writes static UI
 * settings, so it affects chat screens built after it runs.
 */
package com.pritaren.galileo.modules;

import android.content.Intent;

import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.game.R;
import com.meiqia.core.MQManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeiQiaModule extends WXModule {
    /**
     * One global event name carries both the "begin" and "end" states, so scripts subscribe once
     * and read the "state" key.
     */
    private static String MeiQiaChatStateNotification = "MeiQiaChatStateNotification";
    /**
     * Pairs the launch with the check in onActivityResult. If the two diverge, the "end" event is
     * never fired.
     */
    private static int MEIQIA_ACTIVITY_REQUEST_CODE = 19;

    @JSMethod()
    public void showMeiQiaViewControllerWithUserInfo(Map info) {
        WeexActivity context = WeexActivity.getInstance();
        // Copies the bridged map into a new HashMap, which the intent builder then receives as
        // client info.
        HashMap hashMap = new HashMap(info);
        Intent intent = new MQIntentBuilder(context).setClientInfo(hashMap).build();
        context.startActivityForResult(intent, MEIQIA_ACTIVITY_REQUEST_CODE);

        // MeiQiaChatStateNotification
        HashMap<String, Object> params = new HashMap<>();
        params.put("state", "begin");
        mWXSDKInstance.fireGlobalEventCallback(MeiQiaChatStateNotification, params);
    }

    @JSMethod()
    public void getMeiQiaUnreadMsgCount(final JSCallback callback) {
        MQManager.getInstance(WeexActivity.getInstance()).getUnreadMessages(new OnGetMessageListCallback() {
            @Override
            public void onSuccess(List<MQMessage> list) {
                if (callback != null) {
                    // The count is the size of the unread list. A failure reports 0, so scripts
                    // see the same answer for an error and an empty inbox.
                    callback.invoke(list.size());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.invoke(0);
                }
            }
        });
    }

    public static void customMeiqiaSDK() {
        MQConfig.ui.titleGravity = MQConfig.ui.MQTitleGravity.CENTER;
        MQConfig.ui.rightChatTextColorResId = R.color.colorTextWhite;
        MQConfig.ui.titleBackgroundResId = R.color.colorPrimary;
        MQConfig.ui.titleTextColorResId = R.color.colorTextWhite;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MEIQIA_ACTIVITY_REQUEST_CODE) {
            // MeiQiaChatStateNotification
            HashMap<String, Object> params = new HashMap<>();
            params.put("state", "end");
            mWXSDKInstance.fireGlobalEventCallback(MeiQiaChatStateNotification, params);
        }
    }
}
