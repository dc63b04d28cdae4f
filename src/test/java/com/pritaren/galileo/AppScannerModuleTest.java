/*
 * Tests the AppScanner module against a catalogue file served locally and four installed packages:
 * one with an older version, one current, one absent from the catalogue and one system app. Each
 * test starts a fresh TestApp and calls the module with a callback id. It then waits for or reads
 * the answer. Some tests restart the app to see what was stored, or send package broadcasts to
 * check that records follow installs and uninstalls.
 */
package com.pritaren.galileo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AppScannerModuleTest {
    /**
     * Installed as 1.0, code 10, while its catalogue entry is 2.0, code 20, so it is the one
     * package with an update.
     */
    private static final String OLD = "com.example.old";
    private TestApp t;

    @Before
    public void start() throws Exception {
        t = new TestApp();
        // The catalogue lists old, current and system but not unknown; only the old entry carries
        // a url, size and _id.
        Files.write(new File(TestApp.SERVED, "catalogue.json").toPath(), ("["
                + "{\"package_name\":\"com.example.old\",\"title\":\"Old\",\"version\":\"2.0\",\"version_code\":20,"
                + "\"apk_url\":\"http://download.example/apk/old.apk\",\"size\":1234,\"_id\":\"a1\"},"
                + "{\"package_name\":\"com.example.current\",\"title\":\"Current\",\"version\":\"1.0\",\"version_code\":10},"
                + "{\"package_name\":\"com.example.system\",\"title\":\"System\",\"version\":\"9.0\",\"version_code\":90}]").getBytes());
        t.install(OLD, "1.0", 10);
        t.install("com.example.current", "1.0", 10);
        t.install("com.example.unknown", "1.0", 1);
        // FLAG_SYSTEM is set on the returned package's applicationInfo after installing, which
        // marks it as a system app.
        t.install("com.example.system", "1.0", 1).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
    }

    @After
    public void stop() {
        t.stop();
    }

    /**
     * Finds the entry with that packageName in a list answer, or returns null; the list must hold
     * JSONObjects.
     */
    private JSONObject app(Object list, String packageName) {
        for (Object app : (List<?>) list) {
            if (packageName.equals(((JSONObject) app).getString("packageName"))) {
                return (JSONObject) app;
            }
        }
        return null;
    }

    /**
     * All names go as one list argument, and the last answer on "info" is returned.
     */
    private List<?> packageInfo(String... names) {
        t.call("AppScanner", "getPackageInfo", Arrays.asList(names), "info");
        return (List<?>) t.last("info");
    }

    @Test
    public void forceScanGamesListsTheInstalledAppsWithNewerVersionsFromTheServer() throws Exception {
        t.call("AppScanner", "forceScanGames", "scan");
        JSONArray apps = (JSONArray) t.await("scan");
        // Unknown is not in the catalogue and system is not sent, so only old and current are
        // expected.
        assertEquals(2, apps.size());
        JSONObject old = app(apps, OLD);
        assertEquals("Old", old.getString("appName"));
        assertEquals("1.0", old.getString("version"));
        assertEquals("2.0", old.getString("nextVersion"));
        assertEquals(20, old.getIntValue("nextVersionCode"));
        assertEquals("http://download.example/apk/old.apk", old.getString("url"));
        assertEquals(1234, old.getLongValue("size"));
        assertEquals("a1", old.getString("_id"));
        // Current's catalogue version equals the installed one, so it gets no nextVersion.
        assertNull(app(apps, "com.example.current").getString("nextVersion"));
        // system apps are not sent
        LocalServer.Request request = t.server.received().stream().filter(r -> r.host.equals("api.updates.example")).findFirst().get();
        assertEquals("POST", request.method);
        String sent = JSON.parseObject(request.bodyText()).getJSONArray("data").toJSONString();
        assertTrue(sent, sent.contains("com.example.unknown"));
        assertFalse(sent.contains("com.example.system"));
    }

    @Test
    public void getInstalledGamesAnswersFromTheCacheAndRescansWithAGlobalEvent() throws Exception {
        // Listening starts before the call so the event from the background scan cannot be missed.
        t.listen("EventScanGameFinished");
        t.call("AppScanner", "getInstalledGames", "first");
        // On a fresh install the first call answers at once with an empty list; the scan result
        // comes later in the global event.
        assertTrue(((List<?>) t.await("first")).isEmpty());
        Map<?, ?> event = (Map<?, ?>) t.await("EventScanGameFinished");
        assertEquals("2.0", app(event.get("data"), OLD).getString("nextVersion"));
        // After the restart the stored scan answers directly with nextVersion 2.0, and a new scan
        // still raises the event.
        t.restart().listen("EventScanGameFinished");
        t.call("AppScanner", "getInstalledGames", "again");
        assertEquals("2.0", app(t.await("again"), OLD).getString("nextVersion"));
        t.await("EventScanGameFinished");
    }

    @Test
    public void getPackageInfoAndTheReceiversFollowInstallsAndUninstalls() throws Exception {
        t.call("AppScanner", "forceScanGames", "scan");
        t.await("scan");
        assertEquals("Old", app(packageInfo(OLD), OLD).getString("appName"));
        // The package stays installed in the package manager; only the broadcast tells the module
        // it was removed.
        t.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + OLD)));
        // Polled, because the receiver's work can finish after the broadcast returns.
        assertTrue(t.await(() -> packageInfo(OLD).isEmpty()));
        t.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + OLD)));
        assertTrue(t.await(() -> packageInfo(OLD).size() == 1));
        // an update of the app replaces its record
        t.install(OLD, "1.5", 15);
        t.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + OLD)));
        assertTrue(t.await(() -> packageInfo(OLD).stream().anyMatch(app -> "1.5".equals(((JSONObject) app).getString("version")))));
        // Exactly one record after the update shows it replaced the old record instead of adding
        // another.
        assertEquals(1, packageInfo(OLD).size());
    }

    @Test
    public void anUninstallBeforeAnyFetchRemovesTheStoredRecord() throws Exception {
        t.call("AppScanner", "forceScanGames", "scan");
        t.await("scan");
        // The restart means the records now come from storage and no fetch has run yet.
        t.restart();
        // The package is removed from the package manager as well as announced by the broadcast
        // below.
        shadowOf(t.app.getPackageManager()).deletePackage(OLD);
        t.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + OLD)));
        // Runs the main looper so the receiver handles the removal before the next call.
        shadowOf(Looper.getMainLooper()).idle();
        t.call("AppScanner", "getInstalledGames", "games");
        Object games = t.await("games");
        assertNotNull(app(games, "com.example.current"));
        // The removed package must be gone from the stored answer while the others stay.
        assertNull(app(games, OLD));
    }

    @Test
    public void uninstallApkAnswersWhenTheUninstallScreenReturns() throws Exception {
        t.call("AppScanner", "uninstallAPK", OLD, "uninstall");
        // The module is expected to open the system uninstall screen for a result; the test takes
        // that intent and answers it with RESULT_OK.
        Intent intent = shadowOf(t.page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:" + OLD, intent.getDataString());
        shadowOf(t.page).receiveResult(intent, Activity.RESULT_OK, null);
        // The callback answers only after that result arrives.
        assertEquals("success", t.last("uninstall"));
    }
}
