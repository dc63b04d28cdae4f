package com.pritaren.galileo.modules

import com.taobao.weex.bridge.JSCallback
import io.reactivex.functions.Consumer

internal class ShotCallback(private val callback: JSCallback?) : Consumer<String> {
    /**
     * Reports success, with the saved path as shotPath; a failed save reaches the module's error
     * consumer instead.
     */
    override fun accept(screenShotPath: String) {
        callback?.invoke(mapOf("success" to true, "shotPath" to screenShotPath))
    }
}
