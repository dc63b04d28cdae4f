/*
 * Runs a page's analytics block so that anything it throws is logged under the "PageTracker" tag
 * and then dropped, and gives reflective access to declared fields and methods. trackPage first
 * logs "page " plus the name at info level, and the tests read those lines back. Both reflection
 * helpers log and carry on when they fail; invokeMethod then returns null.
 */
package com.pritaren.galileo.media;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs the analytics calls of a page, and reaches members that the SDKs keep private.
 * A failing tracker never breaks the page.
 */
public class PageTracker {
    private static final String TAG = "PageTracker";

    public static void track(Class<?> page, String pageName, Runnable block) {
        // Throwable is caught, not just Exception, so Errors raised inside the block also stop
        // here.
        try {
            block.run();
        } catch (Throwable e) {
            Log.w(TAG, "track " + page.getSimpleName() + " " + pageName + " failed", e);
        }
    }

    public static void trackPage(Class<?> page, String pageName, Runnable block) {
        Log.i(TAG, "page " + pageName);
        track(page, pageName, block);
    }

    public static void setFieldValue(Class<?> cls, Object target, String name, Object value) {
        try {
            // getDeclaredField searches only cls itself, so an inherited field is found only when
            // cls is its declaring class.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            Log.w(TAG, "set " + name + " failed", e);
        }
    }

    public static Object invokeMethod(Class<?> cls, Object target, String name, Class<?>[] types, Object[] args) {
        try {
            // The types must match the declared parameters exactly. A void method also returns
            // null, so null does not by itself mean failure.
            Method method = cls.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.w(TAG, "invoke " + name + " failed", e);
            return null;
        }
    }
}
