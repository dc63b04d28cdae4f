/*
 * Applies the app's window flags to activities. Every entry point sets a translucent status bar,
 * and setup also switches fullscreen on or off.
 */
package com.pritaren.galileo.media;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Window set-up of the app's screens: pages draw under a translucent status bar.
 */
public class ActivityInitHelper {

    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void beforeCreate(Activity activity) {
        init(activity);
    }

    public static void setup(Activity activity, boolean fullscreen) {
        init(activity);
        setFullscreen(activity, fullscreen);
    }

    /**
     * Takes any Context and changes nothing unless it is an Activity.
     */
    public static void setFullscreen(Context context, boolean fullscreen) {
        if (context instanceof Activity) {
            if (fullscreen) {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Looks up the system "status_bar_height" dimension in pixels, and returns 0 when the platform
     * has none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
