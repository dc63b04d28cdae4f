package com.pritaren.galileo.modules

import android.view.View
import com.pritaren.galileo.media.ScreenshotSaver
import com.pritaren.galileo.media.ViewCapturer
import io.a.e_2
import io.a.f_2

internal class ShotSource(private val view: View) : f_2<String> {
    override fun a(e: e_2<String>) {
        // Captures and saves the view, handing the saved path to e.
        e.a(ScreenshotSaver.save(ViewCapturer.capture(view)))
        e.f_()
    }
}
