package com.bumptech.glide.d;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.util.Util;

class a_2 implements Lifecycle {
    // Listeners are held weakly so they can be collected once unused.
    private final Set<LifecycleListener> a =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean b;
    private boolean c;

    // Registers the listener and immediately replays the current state to it.
    @Override
    public void addListener(LifecycleListener listener) {
        a.add(listener);

        // c wins over b: once c is set, a new listener gets only onDestroy(), whatever b holds.
        if (c) {
            listener.onDestroy();
        } else if (b) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    /**
     * Sets the flag first so listeners added during the loop replay onStart().
     */
    void a() {
        b = true;
        for (Iterator iterator = Util.getSnapshot(a).iterator(); iterator.hasNext();) {
            LifecycleListener listener = (LifecycleListener) iterator.next();
            listener.onStart();
        }
    }

    void b() {
        b = false;
        for (Iterator iterator = Util.getSnapshot(a).iterator(); iterator.hasNext();) {
            LifecycleListener listener = (LifecycleListener) iterator.next();
            listener.onStop();
        }
    }

    /**
     * Nothing in this class clears c, so every later registration gets onDestroy().
     */
    void c() {
        c = true;
        for (Iterator iterator = Util.getSnapshot(a).iterator(); iterator.hasNext();) {
            LifecycleListener listener = (LifecycleListener) iterator.next();
            listener.onDestroy();
        }
    }
}
