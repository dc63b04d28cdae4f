/*
 * Mutable event that wraps a WeChat SDK response; WXEntryActivity fills it in and posts it.
 */
package com.pritaren.game.entity.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WeixinOAuthResultEvent {

    public BaseResp resp;
}
