package com.pritaren.galileo.modules

import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import io.a.d_2

class ScreenShotModule : BaseModule() {

    @JSMethod
    fun getScreentShot(ref: String, callback: JSCallback?) {
        val wxComponent = findComponent(ref)
        // An unmatched ref fails at once with a reason naming the ref; no capture is attempted.
        if (wxComponent == null) {
            callback?.invoke(mapOf("success" to false, "reason" to "没有找到需要截图的组件，ref=$ref" ))
            return
        }

        val view = wxComponent.hostView
        d_2
                .a(ShotSource(view))
                .b(io.a.h.a_2.a())
                .a(io.a.a.b.a_2.a())
                .a(ShotCallback(callback))
    }
}
