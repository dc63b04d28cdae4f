package com.pritaren.galileo.modules;

import android.content.Intent;
import android.net.Uri;

import com.github.mzule.activityrouter.router.RouterActivity;
import com.pritaren.galileo.PageTest;
import com.pritaren.game.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterTest extends PageTest {

    @Test
    public void linkWhileNoScreenRunsStartsTheAppWhosePageReadsIt() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xygame://game/7"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution goes through the manifest's intent filters, so this fails unless a filter
        // takes this scheme with the BROWSABLE category added above.
        String router = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name;
        assertEquals(RouterActivity.class.getName(), router);

        Robolectric.buildActivity(RouterActivity.class, link).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());

        openEntryPage();
        // The link has to survive the hop from router to launcher to page: the expected answer is
        // the exact URI of the intent built above.
        call("Route", "getRouteURL", "['g']");
        assertEquals("xygame://game/7", answer("g"));
    }
}
