/*
 * Holds the state and result reporting for a social-login flow. oauth(JSCallback) stores the
 * script callback before starting. cancelOAuth, oauthSuccess and oauthFail each reset the static
 * mIsOAuthing flag and answer that stored callback, with "isCancelled", a token map or the error
 * text.
 */
package com.pritaren.galileo.modules;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

public class SNSOAuthAdapterModule extends WXModule {
    /**
     * 是否正在授权
     */
    public static boolean mIsOAuthing = false;


    /**
     * Set by oauth(JSCallback) and answered by whichever outcome method runs next. A null callback
     * makes the outcome methods only reset the flag.
     */
    private JSCallback mCallback = null;


    /**
     * access token
     */
    public String mAccessToken = null;

    public String mSNSID = null;

    public String mExpireDate = null;

    /**
     * 授权状态
     */
    public static class OAuthState {

    }

    @JSMethod()
    public void oauth(JSCallback callback) {
        mCallback = callback;
        oauth();
    }

    /**
     * 进行授权
     */
    public void oauth() {

    }

    /*授权取消*/
    public void cancelOAuth() {
        mIsOAuthing = false;
        if (mCallback != null) {
            mCallback.invoke("isCancelled");
        }
    }

    /**
     * 授权成功
     */
    public void oauthSuccess() {
        mIsOAuthing = false;
        if (mCallback != null) {
            // Only non-null fields become keys, so scripts may get a map without access_token,
            // sns_id or expire_date, or even an empty one.
            HashMap<String, Object> map = new HashMap<>();
            if (mAccessToken != null) {
                map.put("access_token", mAccessToken);
            }
            if (mSNSID != null) {
                map.put("sns_id", mSNSID);
            }
            if (mExpireDate != null) {
                map.put("expire_date", mExpireDate);
            }
            mCallback.invoke(map);
        }
    }

    /**
     * 授权失败
     * @param errorMessage 错误信息
     */
    public void oauthFail(String errorMessage) {
        mIsOAuthing = false;
        if (mCallback != null) {
            mCallback.invoke(errorMessage);
        }
    }
}
