// stubs/: stand-in for the Weex engine (no JavaScript runs); the spinner of a refresh or loading view (drawn still here).
package com.taobao.weex.ui.view.refresh.circlebar;

import android.content.Context;
import android.widget.ImageView;

public class CircleProgressBar extends ImageView {
    public CircleProgressBar(Context context) {
        super(context);
    }
}
