/*
 * Tests the Route module: a link that no router entry matches answers failure, is sent to the page
 * as a global event chosen by its scheme, and is kept until cleared. A link mapped with Routers
 * opens its activity, with the full URL as the intent data.
 */
package com.pritaren.galileo.modules;

import android.content.Intent;

import com.github.mzule.activityrouter.router.Routers;
import com.pritaren.galileo.PageTest;
import com.pritaren.galileo.activity.DebugActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteModuleTest extends PageTest {

    @Before
    public void setUp() {
        openEntryPage();
    }

    @Test
    public void unmatchedLinkIsKeptAndSentToTheRunningPageBySchemeUntilCleared() {
        call("ARGlobalEvent", "addEventListener", "['ARKWXAppOpenByURL', 'app']");
        call("ARGlobalEvent", "addEventListener", "['ARKUniversalLinkNotification', 'web']");
        // A custom-scheme link goes to the app-open event, and an https link goes to the
        // universal-link event.
        call("Route", "route", "[{url: 'xygame://game/7'}, 'r']");
        assertEquals("failure", answer("r"));
        assertEquals("xygame://game/7", ((Map<?, ?>) answer("app")).get("url"));
        call("Route", "route", "[{url: 'https://x.org/a'}, 'r2']");
        assertEquals("https://x.org/a", ((Map<?, ?>) answer("web")).get("url"));

        // The kept URL is the latest unmatched link, the https one.
        call("Route", "getRouteURL", "['g']");
        assertEquals("https://x.org/a", answer("g"));
        call("Route", "clearRouteURL", "['c']");
        assertEquals("success", answer("c"));
        call("Route", "getRouteURL", "['g2']");
        // Once cleared, getRouteURL sends no callback at all.
        assertFalse(page.getCallbackResults().stream().anyMatch(result -> result.callbackId.equals("g2")));
    }

    @Test
    public void matchedLinkOpensItsScreen() {
        // The mapping covers the host and path of the link; the scheme and the query do not stop
        // the match.
        Routers.map("debug/tools", DebugActivity.class);
        call("Route", "route", "[{url: 'xygame://debug/tools?x=1'}, 'r']");
        assertEquals("success", answer("r"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("xygame://debug/tools?x=1", opened.getDataString());
    }
}
