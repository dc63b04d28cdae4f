package com.pritaren.galileo.media;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes layout params of the class a parent needs, for a child that has none yet.
 */
public class LayoutParamsFactory {

    public static ViewGroup.LayoutParams createLayoutParams(View child, Class<? extends ViewGroup.LayoutParams> cls) {
        try {
            return cls.getConstructor(int.class, int.class)
                    .newInstance(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
