/*
 * Weex module that captures the view of a component found by its ref and saves it as an image.
 * ShotSource runs on a computation thread, and the result is reported on the main thread through
 * ShotCallback or the error consumer.
 */
package com.pritaren.galileo.modules

import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ScreenShotModule : BaseModule() {

    @JSMethod
    fun getScreentShot(ref: String, callback: JSCallback?) {
        val wxComponent = findComponent(ref)
        if (wxComponent == null) {
            // An unknown ref fails at once, with a reason that names the ref.
            callback?.invoke(mapOf("success" to false, "reason" to "没有找到需要截图的组件，ref=$ref" ))
            return
        }

        val view = wxComponent.hostView
        Observable
                .create(ShotSource(view))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ShotCallback(callback), Consumer<Throwable> {
                    // a capture or save that failed answers with its reason
                    callback?.invoke(mapOf("success" to false, "reason" to it.toString()))
                })
    }
}
