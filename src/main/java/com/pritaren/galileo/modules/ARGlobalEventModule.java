/*
 * Turns the Weex global "ARkeyboard" event into a live keyboard feed. The first listener added for
 * that name starts one KeyboardWatcher on the page's Activity, and each keyboard change is fired
 * back to JavaScript as a global event carrying visibility, keyboard height and the visible window
 * rectangle. The watcher's handle is kept in mUnregister. Removing that event name, or destroying
 * the Activity, runs the handle and clears it, so a later listener can start a new watcher. Other
 * event names pass straight to the base module.
 */
package com.pritaren.galileo.modules;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.pritaren.galileo.media.KeyboardWatcher;
import com.pritaren.galileo.media.WeexEvents;
import com.taobao.weex.WXGlobalEventModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.component.helper.SoftKeyboardDetector;
import com.taobao.weex.utils.WXViewUtils;

public class ARGlobalEventModule extends WXGlobalEventModule {
    private final static String AR_KEYBOARD_EVENT = "ARkeyboard";

    /**
     * Handle of the single running keyboard watcher; null means none is running, which
     * detectKeyboard checks so that adding several listeners never starts a second watcher.
     */
    private SoftKeyboardDetector.Unregister mUnregister;

    @Override
    @JSMethod
    public void addEventListener(String eventName, String callback) {
        if (AR_KEYBOARD_EVENT.equals(eventName))
            detectKeyboard();
        super.addEventListener(eventName, callback);
    }

    @Override
    public void removeEventListener(String eventName, String callback) {
        // Removing any one ARkeyboard callback stops the shared watcher for every listener of that
        // event.
        if (AR_KEYBOARD_EVENT.equals(eventName))
            cancelDetectKeyboard();
        super.removeEventListener(eventName, callback);
    }

    @Override
    @JSMethod
    public void removeEventListener(String eventName) {
        if (AR_KEYBOARD_EVENT.equals(eventName))
            cancelDetectKeyboard();
        super.removeEventListener(eventName);
    }

    private void detectKeyboard() {
        if (mUnregister == null) {
            Context context = mWXSDKInstance.getContext();
            // Pages hosted outside an Activity start no watcher; the listener is still registered
            // by the base class but gets no keyboard events from here.
            if (context instanceof Activity) {
                mUnregister = KeyboardWatcher.watch((Activity) context,
                        new KeyboardWatcher.KeyboardListener() {
                    @Override
                    public void onKeyboardChanged(boolean isShow, int keyboardHeight, Rect visibleRect) {
                        // Sizes are converted from device pixels to Weex units against a 750-wide
                        // viewport, so on a 1080-px-wide screen a 540-px keyboard is reported as
                        // height 375.
                        WeexEvents.newGlobalEvent(AR_KEYBOARD_EVENT)
                                .put("isShow", isShow)
                                .put("height", WXViewUtils.getWeexPxByReal(keyboardHeight, 750))
                                .put("visibleHeight", WXViewUtils.getWeexPxByReal(visibleRect.height(), 750))
                                .put("visibleWidth", WXViewUtils.getWeexPxByReal(visibleRect.width(), 750))
                                .put("visibleBottom", WXViewUtils.getWeexPxByReal(visibleRect.bottom, 750))
                                .put("visibleTop", WXViewUtils.getWeexPxByReal(visibleRect.top, 750))
                                .put("visibleLeft", WXViewUtils.getWeexPxByReal(visibleRect.left, 750))
                                .put("visibleRight", WXViewUtils.getWeexPxByReal(visibleRect.right, 750))
                                .fire();
                    }
                });
            }
        }
    }

    private void cancelDetectKeyboard() {
        if (mUnregister != null) {
            mUnregister.execute();
            mUnregister = null;
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        cancelDetectKeyboard();
    }
}
