/*
 * Weex module that measures an image by loading it as a bitmap with Glide, bound to the instance
 * context. BitmapTarget turns the load into the callback's answer, and with no context the call
 * fails at once.
 */
package com.pritaren.galileo.modules

import com.bumptech.glide.Glide
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback

class ImageMetaModule : BaseModule() {

    @JSMethod
    fun getImageSize(url: String, callback: JSCallback?) {
        if (mWXSDKInstance == null || mWXSDKInstance.context == null) {
            callback?.invoke(mapOf("success" to false))
            return
        }
        Glide.with(mWXSDKInstance.context)
                .load(url)
                .asBitmap()
                .into(BitmapTarget(callback))
    }

    companion object {
        val name = "ImageMeta"
    }
}
