// stubs/: plain stand-in for the QQ open SDK (Tencent). Login and shares open the QQ app's screen for a
// result, which comes back through onActivityResultData; with no QQ app installed they answer an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * createInstance ignores the app id and context, logout does nothing, and no session or token is
 * kept, while the library keeps them. With no QQ app installed, the library can fall back to a web
 * login, where this stub answers error -6.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        openQQ(activity, REQUEST_LOGIN, new Bundle(), listener);
    }

    public void logout(Context context) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        openQQ(activity, REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        openQQ(activity, REQUEST_QZONE_SHARE, params, listener);
    }

    private static void openQQ(Activity activity, int requestCode, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        activity.startActivityForResult(new Intent().setClassName(QQ_PACKAGE, QQ_AGENT_ACTIVITY).putExtras(params), requestCode);
    }

    /**
     * QQ's answer: RESULT_OK with the JSON reply in "key_response" completes, any other result cancels.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("key_response")) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        } else {
            listener.onCancel();
        }
        return true;
    }
}
