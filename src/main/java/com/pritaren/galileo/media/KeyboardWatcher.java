/*
 * Adds a global-layout listener to the window's root view. After each layout it compares the
 * root's height with the visible frame to work out the keyboard height. The listener fires only
 * when that height changes, and the returned Unregister removes the listener.
 */
package com.pritaren.galileo.media;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.taobao.weex.ui.component.helper.SoftKeyboardDetector;

/**
 * Watches an activity's visible frame and reports each show, hide or height change of the soft keyboard.
 */
public class KeyboardWatcher {

    public interface KeyboardListener {
        void onKeyboardChanged(boolean isShow, int keyboardHeight, Rect visibleRect);
    }

    public static SoftKeyboardDetector.Unregister watch(Activity activity, final KeyboardListener listener) {
        // The root view of the content view covers the whole window, so its height is the full
        // height used for comparison.
        final View root = activity.findViewById(android.R.id.content).getRootView();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starting at 0 means nothing is reported until a keyboard first appears.
            private int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // a covered part larger than a quarter of the screen is taken for the keyboard
                int covered = root.getHeight() - visible.bottom;
                // With a root of 2000 and a visible bottom of 1200, 800 is covered, which is more
                // than 500, so the height is 800. A 150 pixel bar is under a quarter and counts as
                // 0.
                int height = covered > root.getHeight() / 4 ? covered : 0;
                if (height != lastHeight) {
                    lastHeight = height;
                    listener.onKeyboardChanged(height > 0, height, visible);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The caller should execute this when done, or the listener stays attached to the view
        // tree.
        return new SoftKeyboardDetector.Unregister() {
            @Override
            public void execute() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        };
    }
}
