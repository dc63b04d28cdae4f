/*
 * Captures the view, saves the image and emits its saved path once, then completes. An exception
 * thrown here reaches the subscriber's error consumer.
 */
package com.pritaren.galileo.modules

import android.view.View
import com.pritaren.galileo.media.ScreenshotSaver
import com.pritaren.galileo.media.ViewCapturer
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class ShotSource(private val view: View) : ObservableOnSubscribe<String> {
    override fun subscribe(e: ObservableEmitter<String>) {
        e.onNext(ScreenshotSaver.saveScreenshot(ViewCapturer.capture(view)))
        e.onComplete()
    }
}
