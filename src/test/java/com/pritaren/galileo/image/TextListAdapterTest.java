/*
 * Checks that the text list adapter fills rows with its strings, reuses a convert view it is
 * given, and returns an empty string for an index past the end. It also checks that the window
 * factory builds a window for the activity.
 */
package com.pritaren.galileo.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritaren.galileo.window.WindowFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextListAdapterTest {

    @Test
    public void rowsShowTheStringsAndAreReused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextListAdapter adapter = new TextListAdapter(activity, new String[]{"one", "two"});
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        assertEquals("one", ((TextView) row).getText().toString());
        // Passing the first row back as convertView yields that same view, now showing the second
        // string.
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("two", ((TextView) row).getText().toString());
        assertEquals("", adapter.getItem(5));
        assertNotNull(WindowFactory.create(activity));
    }
}
