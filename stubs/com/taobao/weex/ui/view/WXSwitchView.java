// stubs/: stand-in for the Weex engine (no JavaScript runs); the host view of a switch.
package com.taobao.weex.ui.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;

public class WXSwitchView extends SwitchCompat {
    public WXSwitchView(Context context) {
        super(context);
    }
}
