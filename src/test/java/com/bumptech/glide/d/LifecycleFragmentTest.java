package com.bumptech.glide.d;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.manager.LifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleFragmentTest {

    private final List<String> calls = new ArrayList<>();
    private final LifecycleListener listener = new LifecycleListener() {
        public void onStart() { calls.add("start"); }
        public void onStop() { calls.add("stop"); }
        public void onDestroy() { calls.add("destroy"); }
    };

    @Test
    public void relaysTheActivityLifecycleToItsListeners() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        n fragment = new n();
        fragment.a().addListener(listener);
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "glide").commitNow();
        controller.start().resume().pause().stop().destroy();
        assertEquals("[stop, start, stop, destroy]", calls.toString());
        // A listener added after destroy is told only that.
        calls.clear();
        fragment.a().addListener(listener);
        assertEquals("[destroy]", calls.toString());
    }

    @Test
    public void aSecondFragmentRegistersWithTheFirstAsItsRoot() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        n root = new n();
        n child = new n();
        activity.getSupportFragmentManager().beginTransaction().add(root, "root").commitNow();
        activity.getSupportFragmentManager().beginTransaction().add(child, "child").commitNow();
        com.bumptech.glide.RequestManager manager = com.bumptech.glide.Glide.with(activity);
        child.a(manager);
        assertEquals(1, root.aa().getDescendants().size());
        activity.getSupportFragmentManager().beginTransaction().remove(child).commitNow();
        assertEquals(0, root.aa().getDescendants().size());
    }
}
