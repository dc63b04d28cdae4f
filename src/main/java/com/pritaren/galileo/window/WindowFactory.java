/*
 * Creates an android.view.Window through hidden framework classes, using reflection. create first
 * tries the Context constructor of PhoneWindow, then the static PolicyManager.makeNewWindow. Each
 * helper wraps any failure in a RuntimeException; create catches these and returns null when both
 * attempts fail.
 */
package com.pritaren.galileo.window;

import android.content.Context;
import android.view.Window;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class WindowFactory {

    private static Window createPhoneWindow(Context context) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.policy.PhoneWindow");
            // getConstructor finds only public constructors, so PhoneWindow must expose a public
            // (Context) constructor.
            Constructor<?> ctor = clazz.getConstructor(Context.class);
            return (Window) ctor.newInstance(context);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("com.android.internal.policy.PhoneWindow could not be loaded", e);
        } catch (Exception e2) {
            throw new RuntimeException("com.android.internal.policy.PhoneWindow class could not be instantiated", e2);
        }
    }

    private static Window createPolicyWindow(Context context) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.policy.PolicyManager");
            Method makeNewWindow = clazz.getMethod("makeNewWindow", Context.class);
            makeNewWindow.setAccessible(true);
            // The receiver is null because makeNewWindow is called as a static method.
            return (Window) makeNewWindow.invoke(null, context);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("com.android.internal.policy.PolicyManager could not be loaded", e);
        } catch (Exception e2) {
            throw new RuntimeException("com.android.internal.policy.PolicyManager.makeNewWindow could not be invoked", e2);
        }
    }

    public static Window create(Context context) {
        Window window = null;
        try {
            window = createPhoneWindow(context);
        } catch (Exception e) {
            try {
                window = createPolicyWindow(context);
            } catch (Exception e2) {}
        }

        return window;
    }

}
