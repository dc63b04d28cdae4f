package com.bumptech.glide.d;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

class a_2 implements g {
    // Listeners are held weakly so they can be collected once unused.
    private final Set<h> a =
            Collections.newSetFromMap(new WeakHashMap<h, Boolean>());
    private boolean b;
    private boolean c;

    // Registers the listener and immediately replays the current state to it.
    @Override
    public void a(h listener) {
        a.add(listener);

        // c wins over b: once c is set, a new listener gets only h(), whatever b holds.
        if (c) {
            listener.h();
        } else if (b) {
            listener.f();
        } else {
            listener.g();
        }
    }

    /**
     * Sets the flag first so listeners added during the loop replay f().
     */
    void a() {
        b = true;
        for (Iterator iterator = com.bumptech.glide.i.h.a(a).iterator(); iterator.hasNext();) {
            h listener = (h) iterator.next();
            listener.f();
        }
    }

    void b() {
        b = false;
        for (Iterator iterator = com.bumptech.glide.i.h.a(a).iterator(); iterator.hasNext();) {
            h listener = (h) iterator.next();
            listener.g();
        }
    }

    /**
     * Nothing in this class clears c, so every later registration gets h().
     */
    void c() {
        c = true;
        for (Iterator iterator = com.bumptech.glide.i.h.a(a).iterator(); iterator.hasNext();) {
            h listener = (h) iterator.next();
            listener.h();
        }
    }
}
