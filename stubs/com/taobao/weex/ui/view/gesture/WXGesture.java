// stubs/: stand-in for the Weex engine (no JavaScript runs); the touch listener of a component's gestures (none recognised here).
package com.taobao.weex.ui.view.gesture;

import android.view.MotionEvent;
import android.view.View;

public class WXGesture implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
