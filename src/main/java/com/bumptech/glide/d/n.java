package com.bumptech.glide.d;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.util.HashSet;

public class n extends android.support.v4.app.m {
    private com.bumptech.glide.j a;
    private final l c = new n.a_2();
    private final HashSet<n> d = new HashSet<n>();

    private n e;
    private final com.bumptech.glide.d.a_2 b;

    /**
     * Each instance gets its own lifecycle unless one is passed in.
     */
    public n() {
        this(new com.bumptech.glide.d.a_2());
    }

    @SuppressLint("ValidFragment")
    public n(com.bumptech.glide.d.a_2 lifecycle) {
        this.b = lifecycle;
    }

    public void a(com.bumptech.glide.j requestManager) {
        this.a = requestManager;
    }

    com.bumptech.glide.d.a_2 a() {
        return b;
    }

    public com.bumptech.glide.j b() {
        return a;
    }

    public l aa() {
        return c;
    }

    private void a(n child) {
        d.add(child);
    }

    private void b(n child) {
        d.remove(child);
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        e = k.a().a(l().e());
        // Skips registering with itself when the lookup returns this same fragment.
        if (e != this) {
            e.a(this);
        }
    }

    @Override
    public void c() {
        super.c();
        // Undoes the registration from a(Activity) and drops e, so e's set d no longer holds this
        // fragment.
        if (e != null) {
            e.b(this);
            e = null;
        }
    }

    @Override
    public void d() {
        // Each callback runs super first, then relays to the lifecycle b.
        super.d();
        b.a();
    }

    @Override
    public void e() {
        super.e();
        b.b();
    }

    @Override
    public void v() {
        super.v();
        b.c();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // a stays null until a(j) has been called.
        if (a != null) {
            a.a();
        }
    }

    private class a_2 implements l {
    }
}
