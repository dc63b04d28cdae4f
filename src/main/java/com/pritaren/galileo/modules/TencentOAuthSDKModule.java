/*
 * Runs QQ login through the Tencent SDK for the shared SNS OAuth adapter. oauth() subscribes the
 * module to EventBus, creates the Tencent client and starts login from the current WeexActivity.
 * The activity result returns as an ActivityResultEvent and is handed to the SDK together with the
 * stored listener. The listener then reports success, failure or cancellation to the adapter and
 * unsubscribes. A posted OAuthState also cancels the flow, and activity destruction unsubscribes
 * the module.
 */
package com.pritaren.galileo.modules;

import android.content.Context;

import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.common.AppUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentOAuthSDKModule extends SNSOAuthAdapterModule {

    public Tencent mTencent = null;
    private static String mScope = "get_user_info,add_t";

    private IUiListener mListener = null;

    @Override
    public void oauth() {
        mIsOAuthing = true;
        // EventBus throws if a subscriber registers twice, so a repeated oauth() call checks for
        // registration first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        WeexActivity activity = WeexActivity.getInstance();
        final Context context = AppUtils.getContext();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        // The listener is kept in a field because the activity-result handler must pass this same
        // object to Tencent.onActivityResultData.
        mListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                try {
                    // getString throws JSONException when a key is absent, so a response without
                    // access_token, openid or expires_in ends in the catch branch as "oauthfail".
                    if (json.getString("access_token") != null) {
                        mAccessToken = json.getString("access_token");
                        mSNSID = json.getString("openid");
                        mExpireDate = json.getString("expires_in");
                        // The token fields are filled before oauthSuccess() is called so the
                        // adapter can read them. The SDK session is logged out only after the
                        // credentials have been handed over.
                        TencentOAuthSDKModule.this.oauthSuccess();
                        mTencent.logout(context);
                    } else {
                        TencentOAuthSDKModule.this.oauthFail("oauthfail");
                    }
                } catch (JSONException e) {
                    TencentOAuthSDKModule.this.oauthFail("oauthfail");
                }
                // The module unsubscribes after every outcome, whether success, failure or
                // cancellation, so a later oauth() call registers again.
                EventBus.getDefault().unregister(TencentOAuthSDKModule.this);
            }

            @Override
            public void onError(UiError error) {
                TencentOAuthSDKModule.this.oauthFail(error.errorMessage);
                EventBus.getDefault().unregister(TencentOAuthSDKModule.this);

            }

            @Override
            public void onCancel() {
                TencentOAuthSDKModule.this.cancelOAuth();
                EventBus.getDefault().unregister(TencentOAuthSDKModule.this);
            }
        };

        mTencent.login(activity, mScope, mListener);
    }

    @JSMethod
    public void isQQInstalled(JSCallback callback) {
        if (null != callback) {
            // The callback always receives true. No check of the device is made.
            callback.invoke(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WeexActivity.ActivityResultEvent event) {
        // The in-progress flag is cleared on any activity result, before the SDK has parsed it and
        // even when the event is null.
        mIsOAuthing = false;
        if (null != event) {
            Tencent.onActivityResultData(event.requestCode, event.resultCode, event.data, mListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OAuthState state) {
        // Any OAuthState event cancels the login, whatever its contents.
        cancelOAuth();
    }

    @Override
    public void onActivityDestroy() {
        EventBus.getDefault().unregister(this);
    }
}
