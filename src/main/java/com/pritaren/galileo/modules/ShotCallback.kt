package com.pritaren.galileo.modules

import com.taobao.weex.bridge.JSCallback
import io.a.d.e

internal class ShotCallback(private val callback: JSCallback?) : e<String> {
    /**
     * Always reports success, with the saved path as shotPath.
     */
    override fun a(screenShotPath: String) {
        callback?.invoke(mapOf("success" to true, "shotPath" to screenShotPath))
    }
}
