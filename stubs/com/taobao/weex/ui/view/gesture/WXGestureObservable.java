// stubs/: stand-in for the Weex engine (no JavaScript runs); a view that passes its touches to a WXGesture.
package com.taobao.weex.ui.view.gesture;

public interface WXGestureObservable {
    void registerGestureListener(WXGesture wxGesture);
}
