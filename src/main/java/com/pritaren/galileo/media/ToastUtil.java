/*
 * Shows a message inside the active Weex page by calling its ARToast native module, or as a long
 * Android Toast when there is no Weex activity or no active instance id.
 */
package com.pritaren.galileo.media;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.pritaren.galileo.activity.WeexActivity;
import com.taobao.weex.WXSDKManager;

public class ToastUtil {

    public static void show(Context context, int type, CharSequence message) {
        // A null activity or an empty instance id falls through to the native Toast; type is used
        // only on the Weex path.
        WeexActivity weex = WeexActivity.getInstance();
        if (weex != null) {
            String instanceId = weex.getActiveInstanceId();
            if (!TextUtils.isEmpty(instanceId)) {
                sendToastToWeex(instanceId, type, message);
                return;
            }
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 通过weex的ARToast模块显示toast
     */
    public static void sendToastToWeex(String instanceId, int type, CharSequence message) {
        // Argument order passed to the ARToast module: message, type, 0 (the duration), false.
        JSONArray args = new JSONArray();//参数列表
        args.add(message);//参数
        args.add(type);
        args.add(0);
        args.add(false);
        // The call goes through the Weex bridge with no callback, so its outcome is not observed
        // here.
        WXSDKManager.getInstance().getWXBridgeManager().callNativeModule(instanceId, "ARToast", "toast", args, null);

    }
}
