package com.pritaren.galileo.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.taobao.weex.ui.view.gesture.WXGesture;
import com.taobao.weex.ui.view.gesture.WXGestureObservable;

/**
 * CheckBox that also passes each touch event to a registered gesture listener.
 */
public class ARCheckbox extends CheckBox implements WXGestureObservable {

    private WXGesture gesture;

    public ARCheckbox(Context context) {
        super(context);
    }

    @Override
    public void registerGestureListener(WXGesture wxGesture) {
        gesture = wxGesture;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (gesture != null) {
            // The listener sees the event even after the checkbox has handled it; a true from
            // either counts as handled.
            handled |= gesture.onTouch(this, event);
        }
        return handled;
    }
}
