/*
 * Weex module that lets JavaScript pick photos, optionally compress them, and add a saved image to
 * the media library. showPickerView stores the callback and options in fields and starts the photo
 * picker on the current WeexActivity with request code 233. onActivityResult later reads those
 * same fields, so a second pick before the result arrives replaces them. Picked paths are reported
 * as file URIs; when compression is not 1, the files are compressed on an io thread and the result
 * is delivered on the main thread.
 */
package com.pritaren.galileo.modules

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import com.pritaren.galileo.activity.WeexActivity
import com.pritaren.galileo.media.ImageCompressor
import com.pritaren.galileo.media.ScreenshotSaver
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import me.iwf.photopicker.PhotoPicker
import java.io.File
import java.math.BigDecimal
import java.util.Collections

class ImagePickerModule : WXModule() {
    private var mCallback: JSCallback? = null
    /**
     * 1f means the picked files are reported unchanged; any other value, such as 0.8, becomes
     * compressor quality 80.
     */
    private var mCompression = 1f
    private var mNeedOriginImage = false

    /**
     * Currently do nothing.
     */
    @JSMethod
    fun clearImgFolder(callback: JSCallback) {
        Log.v(TAG, "Nothing to clear")
    }

    @JSMethod
    fun showPickerView(config: Map<String, Any>?, callback: JSCallback?) {
        // A missing config answers with an empty list and starts no picker.
        if (config == null) {
            callback?.invoke(Collections.EMPTY_LIST)
            return
        }
        val count = if (config["count"] is Int) config["count"] as Int else 1
        // Only a BigDecimal is read, so an integer or missing value leaves 1f, which means no
        // compression.
        mCompression = if (config["compression"] is BigDecimal) {
            (config["compression"] as BigDecimal).toFloat()
        } else {
            1f
        }
        mNeedOriginImage = if (config["needOriginImage"] is Boolean) {
            config["needOriginImage"] as Boolean
        } else {
            false
        }
        mCallback = callback
        PhotoPicker.builder()
                .setPhotoCount(count)
                .setShowCamera(true)
                .setShowGif(true)
                .start(WeexActivity.getInstance(), 233)
    }

    @JSMethod
    fun saveImageToPhotoLibrary(url: String?, callback: JSCallback?) {
        if (TextUtils.isEmpty(url)) {
            callback?.invoke(false)
        } else {
            ScreenshotSaver.scanMediaFile(url!!)
            callback?.invoke(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 233) {
            if (data != null) {
                // Captured so that the compression result goes to this pick's callback even if a
                // later showPickerView replaces mCallback.
                val callback = mCallback
                val oriUrls = data.getStringArrayListExtra("SELECTED_PHOTOS")
                val urls = oriUrls.map { Uri.fromFile(File(it)).toString() }
                if (mWXSDKInstance != null && mWXSDKInstance.context != null && mCompression != 1f) {
                    // Quality is compression times 100, truncated; for example, 0.75 gives 75.
                    val compressor = ImageCompressor(mWXSDKInstance.context).setQuality((mCompression * 100).toInt())
                    val files = oriUrls.map { File(it) }.toTypedArray()
                    compressor
                            .compressAll(*files)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<ArrayList<Pair<File, File>>> {
                                override fun accept(pairs: ArrayList<Pair<File, File>>?) {
                                    if (mNeedOriginImage) {
                                        // Keyed by each pair's first file URI, with its second
                                        // file URI as the value, in the order of the pairs.
                                        val map = LinkedHashMap<String, String>(pairs!!.size)
                                        for (pair in pairs) {
                                            map[Uri.fromFile(pair.first).toString()] = Uri.fromFile(pair.second).toString()
                                        }
                                        callback?.invoke(mapOf("images" to map, "compressed" to true))
                                    } else {
                                        callback?.invoke(mapOf("images" to pairs!!.map { Uri.fromFile(it.second).toString() }, "compressed" to true))
                                    }
                                }
                            }, ErrorLogger)
                }
                // With no compression, this single invoke is the only reply. With compression and
                // needOriginImage, invokeAndKeepAlive sends the original URIs now and keeps the
                // callback usable for the compressed reply.
                if (mCompression == 1f) {
                    mCallback?.invoke(mapOf("images" to urls, "compressed" to false))
                } else if (mNeedOriginImage) {
                    mCallback?.invokeAndKeepAlive(mapOf("images" to urls, "compressed" to false))
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 233) {
            // A cancelled picker answers with the plain string isCancelled.
            mCallback?.invoke("isCancelled")
        }
    }

    companion object {
        private const val REQ_CODE = 7482
        private const val TAG = "ImagePickerModule"
    }
}
