// stubs/: plain stand-in for Weex's SoftKeyboardDetector: the handle that stops a keyboard watch.
package com.taobao.weex.ui.component.helper;

public class SoftKeyboardDetector {

    public interface Unregister {
        void execute();
    }
}
