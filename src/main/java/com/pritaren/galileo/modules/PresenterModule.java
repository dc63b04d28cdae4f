/*
 * Lets scripts open another Weex page as a new WeexActivity with slide-down transitions, and close
 * the current one. presentView reports success right after startActivity, before the new page has
 * loaded. dismissPresentedView finishes whatever activity WeexActivity.getInstance returns.
 */
package com.pritaren.galileo.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.game.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class PresenterModule extends WXModule {
    private final static String TAG = "UploadImageModule";

    @JSMethod
    public void presentView(String url, final JSCallback onComplete) {
        if (url == null) {
            if (onComplete != null) {
                onComplete.invoke("failure");
            }
            return;
        }
        Context context = this.mWXSDKInstance.getContext();
        Intent intent = new Intent(context, WeexActivity.class);
        // The page URL travels as the intent data, and the two animation resource ids as extras
        // under these keys.
        intent.setData(Uri.parse(url));
        intent.putExtra("TransitionIn", R.anim.slide_down_in);
        intent.putExtra("TransitionOut", R.anim.slide_down_out);
        context.startActivity(intent);
        if (onComplete != null) {
            onComplete.invoke("success");
        }
    }

    @JSMethod
    public void dismissPresentedView(JSCallback onComplete) {
        WeexActivity.getInstance().finish();
        if (onComplete != null) {
            onComplete.invoke("success");
        }
    }
}
