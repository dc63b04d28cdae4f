package com.bumptech.glide.d;

import android.annotation.SuppressLint;
import android.app.Activity;

import android.support.v4.app.Fragment;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.HashSet;
import java.util.Set;

public class n extends Fragment {
    private RequestManager a;
    private final RequestManagerTreeNode c = new n.a_2();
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

    public void a(RequestManager requestManager) {
        this.a = requestManager;
    }

    com.bumptech.glide.d.a_2 a() {
        return b;
    }

    public RequestManager b() {
        return a;
    }

    public RequestManagerTreeNode aa() {
        return c;
    }

    private void a(n child) {
        d.add(child);
    }

    private void b(n child) {
        d.remove(child);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The first fragment of this kind in the activity is the root that the others register with.
        for (Fragment f : getActivity().getSupportFragmentManager().getFragments()) if (e == null && f instanceof n) e = (n) f;
        // Skips registering with itself when the lookup returns this same fragment.
        if (e != this) {
            e.a(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration from a(Activity) and drops e, so e's set d no longer holds this
        // fragment.
        if (e != null) {
            e.b(this);
            e = null;
        }
    }

    @Override
    public void onStart() {
        // Each callback runs super first, then relays to the lifecycle b.
        super.onStart();
        b.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        b.b();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        b.c();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // a stays null until a(j) has been called.
        if (a != null) {
            a.onLowMemory();
        }
    }

    private class a_2 implements RequestManagerTreeNode {
        @Override
        public Set<RequestManager> getDescendants() {
            Set<RequestManager> managers = new HashSet<RequestManager>();
            for (n child : d) if (child.b() != null) managers.add(child.b());
            return managers;
        }
    }
}
