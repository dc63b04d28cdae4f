/*
 * Writes bitmaps to files at full quality and can broadcast a media-scanner request so the gallery
 * lists them. Screenshots go to a PNG named by the current time, in a screenshot folder under the
 * app's external files directory.
 */
package com.pritaren.galileo.media

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.pritaren.galileo.common.AppUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ScreenshotSaver {
    private val screenshotDir: File = File(AppUtils.getContext().getExternalFilesDir(null), "screenshot")

    /**
     * Creates missing parent folders and replaces any existing file. It then compresses the bitmap
     * into the file and returns its absolute path. If compress returns false, or anything throws,
     * the stream is closed and the error propagates.
     */
    @Throws(IOException::class)
    fun saveBitmap(bitmap :Bitmap, absolutePath :String, format: Bitmap.CompressFormat, showInGallery :Boolean) :String {
        val saveFile = File(absolutePath)
        if (!saveFile.parentFile.exists()) {
            saveFile.parentFile.mkdirs()
        }
        if (saveFile.exists()) {
            saveFile.delete()
        }
        var fos :FileOutputStream? = null
        try {
            fos = FileOutputStream(saveFile)
            if (bitmap.compress(format, 100, fos)) {
                fos.flush()
                fos.close()
            } else {
                throw IOException("cannot write the image to $absolutePath")
            }
            if (showInGallery) {
                scanMediaFile(absolutePath)
            }
        } catch (e: Throwable) {
            fos?.close()
            throw e
        }
        fos?.close()
        return saveFile.absolutePath
    }

    /**
     * Uses the current time in milliseconds as the file name and always requests a gallery scan.
     */
    @Throws(IOException::class)
    fun saveScreenshot(bitmap: Bitmap) :String = saveBitmap(bitmap, "${screenshotDir.toString()}/${System.currentTimeMillis()}.png", Bitmap.CompressFormat.PNG, true)

    fun scanMediaFile(path: String) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(File(path))
        AppUtils.getContext().sendBroadcast(intent)
    }

}
