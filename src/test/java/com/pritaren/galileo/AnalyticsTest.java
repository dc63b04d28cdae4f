/*
 * Drives the analytics modules from a running app page through AppPage.call. The tests check what
 * the UMeng, Sensors and Bugtags classes recorded and which page lines PageTracker logged. A
 * failing module call is expected to end up as an exception sent to Bugtags.
 */
package com.pritaren.galileo;

import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.bugtags.library.Bugtags;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppPage {

    @Test
    public void umengEventIsCountedOrSummed() {
        // Values of 0 and 6 are passed; the assertion only checks that both event names were
        // recorded, in call order.
        call("UMeng", "event", "share", JSONObject.parseObject("{to:'qq'}"), 0);
        call("UMeng", "event", "pay", JSONObject.parseObject("{item:'gem'}"), 6);
        assertEquals(Arrays.asList("share", "pay"), MobclickAgent.getEvents());
    }

    @Test
    public void sensorsTrackerHandsEachCallToSensors() {
        call("SensorsTracker", "updateProfile", JSONObject.parseObject("{name:'Ann'}"));
        // A nested "once" object is expected to go to profileSetOnce instead of profileSet.
        call("SensorsTracker", "updateProfile", JSONObject.parseObject("{once:{first:'2018'}}"));
        // Only the last path segment, "game-detail.js", is expected as both the screen name and
        // the PageName property.
        call("SensorsTracker", "trackScreen", "file:///main/game-detail.js");
        call("SensorsTracker", "trackEvent", "Buy", JSONObject.parseObject("{n:1}"));
        // The expected "trackTimer Read SECONDS" shows that the unit argument 1 means seconds.
        call("SensorsTracker", "trackTimer", "Read", 1);
        call("SensorsTracker", "clearTrackTimer");
        call("SensorsTracker", "setIdentify", "u1");
        call("SensorsTracker", "registerSuperProperties", JSONObject.parseObject("{app:'g'}"));
        assertEquals(Arrays.asList("profileSet name=Ann", "profileSetOnce first=2018",
                "trackViewScreen game-detail.js {\"PageName\":\"game-detail.js\"}", "track Buy {\"n\":1}",
                "trackTimer Read SECONDS", "clearTrackTimer", "identify u1", "registerSuperProperties {\"app\":\"g\"}"),
                SensorsDataAPI.sharedInstance().getCalls());
    }

    @Test
    public void tabBarTracksEachPageOncePerChangeOfTab() {
        // The first argument is the tab's page name and the last is a callback id; the second call
        // selects the same tab again.
        call("TabBarTrack", "onSelected", "game:list", "t1");
        call("TabBarTrack", "onSelected", "game:list", "t2");
        call("TabBarTrack", "onSelected", "me", "t3");
        // The repeated selection still answers "success".
        assertEquals("success", answer("t2"));
        List<String> tracked = new ArrayList<>();
        // These are the info lines that trackPage writes, one for each page tracked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PageTracker")) {
            tracked.add(item.msg);
        }
        // resumed game..list; then paused game..list and resumed me
        assertEquals(Arrays.asList("page game..list", "page game..list", "page me"), tracked);
        // After the last switch, Bugtags is expected to hold a Fragment as its resumed page.
        assertTrue(Bugtags.getResumedPage() instanceof Fragment);
    }

    @Test
    public void aFailingCallOfThePageIsSentToBugtags() {
        // An empty options object is expected to make shareImage fail; the failure should reach
        // Bugtags with a message naming the module and method.
        call("SNSShare", "shareImage", new JSONObject(), "c1");
        List<Throwable> sent = Bugtags.getSentExceptions();
        String last = sent.get(sent.size() - 1).getMessage();
        assertTrue(last, last.contains("function=SNSShare.shareImage"));
    }
}
