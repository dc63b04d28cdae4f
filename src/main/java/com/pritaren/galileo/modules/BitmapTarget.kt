/*
 * Reports a Glide bitmap load to a Weex JavaScript callback. A delivered bitmap answers success
 * with its pixel width and height; a null bitmap or a failed load answers only success false.
 */
package com.pritaren.galileo.modules

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.taobao.weex.bridge.JSCallback

internal class BitmapTarget(private val callback: JSCallback?) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
        if (resource != null) {
            callback?.invoke(mapOf("success" to true, "width" to resource.width, "height" to resource.height))
        } else {
            callback?.invoke(mapOf("success" to false))
        }
    }

    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
        callback?.invoke(mapOf("success" to false))
    }
}
