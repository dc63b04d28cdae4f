// stubs/: stand-in for the Weex engine (no JavaScript runs); an image drawable with rounded corners.
package com.taobao.weex.utils;

import android.graphics.drawable.PaintDrawable;

public class ImageDrawable extends PaintDrawable {
    private float[] cornerRadii;

    public float[] getCornerRadii() {
        return cornerRadii;
    }

    @Override
    public void setCornerRadii(float[] radii) {
        cornerRadii = radii;
        super.setCornerRadii(radii);
    }
}
