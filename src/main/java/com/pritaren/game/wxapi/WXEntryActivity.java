/*
 * Receives WeChat SDK callbacks. onCreate hands the launching intent to the shared IWXAPI, which
 * calls back onReq or onResp on this activity. onResp clears the shared OAuth-in-progress flag,
 * posts the response on the default EventBus and closes the activity.
 */
package com.pritaren.game.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.pritaren.galileo.modules.SNSOAuthAdapterModule;
import com.pritaren.galileo.modules.WeixinOAuthSDKModule;
import com.pritaren.game.entity.event.WeixinOAuthResultEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * wx官方结果返回的Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WeixinOAuthSDKModule.api;
        // When the shared api is null, no callback runs and the activity stays open, since finish
        // is only called from onResp.
        if (api != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("---- weixin login:", "succeed on req");
    }

    @Override
    public void onResp(BaseResp baseResp) {

        SNSOAuthAdapterModule.mIsOAuthing = false;

        WeixinOAuthResultEvent event = new WeixinOAuthResultEvent();
        // Both branches store the same object, so subscribers must downcast to SendAuth.Resp
        // themselves.
        if (baseResp instanceof SendAuth.Resp) {
            event.resp = (SendAuth.Resp) baseResp;
        } else {
            event.resp = baseResp;
        }
        EventBus.getDefault().post(event);

        finish();
    }
}
