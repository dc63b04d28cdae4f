package com.pritaren.galileo.modules

import android.graphics.Bitmap
import com.bumptech.glide.g.a.c_2
import com.bumptech.glide.g.b.g
import com.taobao.weex.bridge.JSCallback

internal class BitmapTarget(private val callback: JSCallback?) : g<Bitmap>() {
    override fun a(resource: Bitmap?, transition: c_2<in Bitmap>?) {
        // A null bitmap reports only success false, with no width or height.
        if (resource != null) {
            callback?.invoke(mapOf("success" to true, "width" to resource.width, "height" to resource.height))
        } else {
            callback?.invoke(mapOf("success" to false))
        }
    }
}
