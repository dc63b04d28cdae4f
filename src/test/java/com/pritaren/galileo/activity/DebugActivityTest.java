/*
 * Drives DebugActivity through its fields and buttons and checks the intents it starts, rendering
 * them in WeexActivity where the page text matters. The history test types a server address and
 * page names and clicks open for each. It then reads the stored comma-separated history back
 * through PrefsUtil. A local server on port 12590 serves p4.js from the app's files folder so that
 * the last intent can be rendered. The second test covers the two other buttons.
 */
package com.pritaren.galileo.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pritaren.galileo.hotUpdate.HotUpdate;
import com.pritaren.galileo.media.PrefsUtil;
import com.pritaren.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import localserver.FileHandler;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Types a page name and clicks the open button, as a user would; each click starts an activity
     * and records the name in the stored history.
     */
    private void open(DebugActivity debug, String page) {
        ((EditText) debug.findViewById(R.id.page)).setText(page);
        debug.findViewById(R.id.button).performClick();
    }

    /** The page that WeexActivity renders from this intent, once loaded. */
    private String render(Intent intent) throws InterruptedException {
        WeexActivity page = Robolectric.buildActivity(WeexActivity.class, intent).setup().get();
        // Polls up to 250 times, 20 ms apart (about 5 s), running the main looper each round
        // because the template arrives later; returns null if it never arrives.
        for (int i = 0; i < 250 && page.getActiveInstance().getTemplate() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page.getActiveInstance().getTemplate();
    }

    @Test
    public void pagesOpenFromTheTypedServerAndTheSixNewestStayFirstInTheHistory() throws Exception {
        File dist = new File(app.getFilesDir(), "dist");
        dist.mkdirs();
        Files.write(new File(dist, "p4.js").toPath(), "new Vue({el: '#p4'})".getBytes());
        // The port must match the one in the started intent's URL; only p4.js exists, and only p4
        // is rendered.
        LocalServer.start(app.getFilesDir(), 12590).route("127.0.0.1", "/dist/", new FileHandler(app.getFilesDir()));

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ((EditText) debug.findViewById(R.id.ip)).setText("127.0.0.1");
        // Seven opens, p1 to p7: the history keeps the six newest, newest first, so p1 drops out.
        for (int i = 1; i <= 7; i++) {
            open(debug, "p" + i);
        }
        assertEquals("p7,p6,p5,p4,p3,p2", PrefsUtil.getString("debug_page_url", null));
        // Reopening p4 moves it to the front without a duplicate: p4,p7,p6,p5,p3,p2.
        open(debug, "p4");
        assertEquals("p4,p7,p6,p5,p3,p2", PrefsUtil.getString("debug_page_url", null));

        // The intent read here is the one from the last click, for p4.
        Intent last = shadowOf(debug).getNextStartedActivity();
        assertEquals("http://127.0.0.1:12590/dist/p4.js", last.getDataString());
        assertEquals("new Vue({el: '#p4'})", render(last));

        // A fresh DebugActivity restores the newest page and the typed address from what was
        // stored.
        DebugActivity again = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("p4", ((EditText) again.findViewById(R.id.page)).getText().toString());
        assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.ip)).getText().toString());
    }

    @Test
    public void buttonsOpenTheLaunchPageAndTheInstallTestPage() throws Exception {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // The install page is told apart only by a text in its rendered template.
        debug.findViewById(R.id.install).performClick();
        assertTrue(render(shadowOf(debug).getNextStartedActivity()).contains("Install test page"));

        debug.findViewById(R.id.show_launch).performClick();
        // The launch button opens the hot-update entry URL and finishes the debug screen.
        assertEquals(HotUpdate.getInstance().bundleEntryURL(), shadowOf(debug).getNextStartedActivity().getData());
        assertTrue(debug.isFinishing());
    }
}
