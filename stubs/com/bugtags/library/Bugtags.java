// stubs/: plain stand-in for the Bugtags SDK (bug reporting service): it keeps what it is sent in memory.
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Bugtags {
    public static final int BTGInvocationEventNone = 0;
    private static final List<Throwable> sentExceptions = new ArrayList<>();
    private static Object resumedPage;

    /**
     * All three arguments are ignored and no reporting session starts, unlike the Bugtags SDK,
     * which starts one for the app key.
     */
    public static void start(String appKey, Application application, int invocationEvent) {
    }

    public static void onResume(Object page) {
        resumedPage = page;
    }

    public static void onPause(Object page) {
        if (resumedPage == page) {
            resumedPage = null;
        }
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    public static void onDispatchKeyEvent(Activity activity, KeyEvent event) {
    }

    public static synchronized void sendException(Throwable throwable) {
        sentExceptions.add(throwable);
    }

    public static synchronized List<Throwable> getSentExceptions() {
        return new ArrayList<>(sentExceptions);
    }

    public static Object getResumedPage() {
        return resumedPage;
    }
}
