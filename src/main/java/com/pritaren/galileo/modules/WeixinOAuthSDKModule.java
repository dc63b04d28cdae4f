/*
 * Starts WeChat sign-in by sending a SendAuth request with the userinfo scope through the static
 * api. It then waits on the EventBus for a WeixinOAuthResultEvent and maps its error code to the
 * base module's success, cancel or failure. It registers only when the request was sent and
 * unregisters when a SendAuth response arrives.
 */
package com.pritaren.galileo.modules;

import com.pritaren.game.entity.event.WeixinOAuthResultEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WeChat sign-in; holds the IWXAPI (set up by SdkInitializer) that SNSShareModule and WXEntryActivity share.
 */
public class WeixinOAuthSDKModule extends SNSOAuthAdapterModule {
    /**
     * oauth() uses this without a null check, so it must be assigned before sign-in starts.
     */
    public static IWXAPI api;

    @Override
    public void oauth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        if (api.sendReq(req)) {
            mIsOAuthing = true;
            // Calling oauth() a second time before the answer would otherwise register twice,
            // which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            oauthFail("failure");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WeixinOAuthResultEvent event) {
        // Other response types are ignored and leave the subscription in place.
        if (event.resp instanceof SendAuth.Resp) {
            EventBus.getDefault().unregister(this);
            if (event.resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The authorization code from the response is stored as the token.
                mAccessToken = ((SendAuth.Resp) event.resp).code;
                oauthSuccess();
            } else if (event.resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                cancelOAuth();
            } else {
                oauthFail(event.resp.errStr);
            }
        }
    }
}
