/*
 * Forwards a page script's custom event and key–value attributes to Umeng analytics, either as a
 * plain event or as a counted event.
 */
package com.pritaren.galileo.modules;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UMengModule extends WXModule {

    @JSMethod
    public void event(String eventId, Map<String, String> kv, int accumulation) {
        if (null != eventId) {
            // An accumulation of zero or less sends a plain event. A positive value such as 3 is
            // sent with onEventValue as the event's count.
            if (accumulation <= 0) {
                MobclickAgent.onEvent(mWXSDKInstance.getContext(), eventId, kv);
            } else {
                MobclickAgent.onEventValue(mWXSDKInstance.getContext(), eventId, kv, accumulation);
            }
        }
    }
}
