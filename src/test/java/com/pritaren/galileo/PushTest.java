/*
 * Tests of the Notification module and of push handling through the Umeng PushAgent. Registering
 * answers the device token, and setUserId sets or clears a "user_id" alias. A message with image
 * URLs is not shown until DownloadPushResourceService has fetched the images, and then it appears
 * with a big picture and a large icon. A vendor click to PushClickActivity keeps the message's
 * extra for the page, opens LaunchActivity and finishes. The page can then read that extra and
 * clear it.
 */
package com.pritaren.galileo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pritaren.galileo.service.DownloadPushResourceService;
import com.pritaren.game.activity.LaunchActivity;
import com.pritaren.game.activity.PushClickActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppPage {

    @Test
    public void registeringAnswersTheDeviceTokenAndTheUserIdIsTheAlias() {
        call("Notification", "registerRemoteNotification", "c1");
        String token = (String) answer("c1");
        assertTrue(token.length() > 0);
        // "failure" is the answer given when registration fails.
        assertNotEquals("failure", token);

        call("Notification", "setUserId", "42", "c2");
        assertEquals("success", answer("c2"));
        assertEquals(Collections.singletonMap("user_id", "42"), PushAgent.getInstance(app).getAliases());
        // An empty user id removes the alias instead of setting an empty one.
        call("Notification", "setUserId", "", "c3");
        assertEquals("success", answer("c3"));
        assertTrue(PushAgent.getInstance(app).getAliases().isEmpty());
    }

    @Test
    public void messageWithImagesIsShownOnceTheServiceHasLoadedThem() throws Exception {
        // The icon and the banner both point at IMAGE with different queries, which is why two
        // requests to /thumb.png are expected at the end.
        UMessage msg = new UMessage(new JSONObject("{msg_id:'m1', body:{title:'New game', text:'Play now', img:'"
                + IMAGE + "?icon', custom:'{\"banner\":\"" + IMAGE + "?banner\"}'}}"));
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, msg);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Nothing is shown while the images are still to be fetched.
        assertEquals(0, notifications.size());

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadPushResourceService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a started service, so the service is created and started here
        // from the recorded intent.
        Robolectric.buildService(DownloadPushResourceService.class, start).create().startCommand(0, 1);
        await("notification shown", () -> notifications.size() == 1);

        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("New game", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(shown.getLargeIcon());
        assertEquals(2, received("download.example", "/thumb.png").size());
    }

    @Test
    public void vendorPushClickKeepsTheNotificationInfoOpensTheAppAndCloses() {
        // The body is lenient JSON text. Its extra carries the route the page later reads.
        Intent click = new Intent(app, PushClickActivity.class).putExtra("body",
                "{msg_id:'m2', body:{title:'Sale', text:'-50%'}, extra:{route:'xygame://game/7'}}");
        PushClickActivity activity = Robolectric.buildActivity(PushClickActivity.class, click).create().get();
        // The click activity finishes as soon as it is created.
        assertTrue(activity.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        call("Notification", "getLatestNotificationInfo", "c1");
        // The latest notification info the page gets is the message's extra map.
        assertEquals(Collections.singletonMap("route", "xygame://game/7"), answer("c1"));
        call("Notification", "clearNotificationInfo", "c2");
        assertEquals("success", answer("c2"));
        call("Notification", "getLatestNotificationInfo", "c3");
        // After clearing, no info is answered.
        assertNull(answer("c3"));
    }
}
