/*
 * Robolectric tests of the text component, each built by the WeexPage helper, which creates the
 * DOM object from a tag and name/value props and records the events the instance fires. One test
 * lays out a text holding a link and taps its first character to check the clicklink event data.
 * The other lays out a height-capped text three times and checks the fullshown value each pass
 * reports.
 */
package com.pritaren.galileo.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;

import com.pritaren.galileo.text.TextDomObject;
import com.pritaren.galileo.views.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextComponentTest {
    /**
     * One page per test instance; JUnit makes a fresh instance for each test, so fired events
     * don't carry over between tests.
     */
    private final WeexPage page = new WeexPage();

    @Test
    public void layoutIsDrawnByTheViewAndItsLinkIsReportedOnTap() throws Exception {
        TextComponent text = page.make("text", null, "value", "http://a.example/x now", "@clicklink", null);
        text.applyLayout(1000);
        TextView view = (TextView) text.getHostView();
        Layout layout = view.getTextLayout();
        assertEquals("http://a.example/x now", layout.getText().toString());
        // Point (1,1) falls on the first character, inside the URL, so the down/up pair counts as
        // a tap on the link; true from onTouchEvent means the view consumed each event.
        float x = 1, y = 1;
        long t = SystemClock.uptimeMillis();
        assertTrue(view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        assertTrue(view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0)));
        // The data holds only the URL, ending before the space, so the link comes from the URL
        // span and not from the whole text.
        assertEquals("[{url=http://a.example/x}]", page.events("clicklink").toString());
    }

    @Test
    public void aClippedTextFiresFullshownOnEachLayoutUntilItFits() throws Exception {
        // Six one-character lines with a cap of 40 are taller than the cap, so the first layout is
        // clipped to it.
        TextComponent text = page.make("text", null, "value", "a\nb\nc\nd\ne\nf", "maxDisplayHeight", 40, "@fullshown", null);
        text.applyLayout(750);
        TextDomObject dom = (TextDomObject) text.getDomObject();
        assertTrue(dom.lastHeight > dom.maxDisplayHeight);
        assertEquals(dom.maxDisplayHeight, dom.getLayoutHeight(), 0);
        // showAll lifts the cap and the layout takes the full measured height, yet the second
        // event is still fullshown false.
        dom.updateAttr(java.util.Collections.<String, Object>singletonMap("showAll", true));
        text.applyLayout(750);
        assertEquals(dom.lastHeight, dom.getLayoutHeight(), 0);
        // Written straight into attrs instead of through updateAttr; with the cap now above the
        // measured height, the third layout reports fullshown true.
        dom.getAttrs().put("maxDisplayHeight", 4000);
        text.applyLayout(750);
        assertEquals("[{fullshown=false}, {fullshown=false}, {fullshown=true}]", page.events("fullshown").toString());
    }
}
