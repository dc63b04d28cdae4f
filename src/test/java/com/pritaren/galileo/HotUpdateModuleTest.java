/*
 * Robolectric tests that drive the HotUpdate module through a TestApp harness, as a page would.
 * They cover a zipped bundle or a bsdiff patch fetched from a local server and switched to at a
 * later start, rollback when a new bundle's first start is never confirmed, cancelling a stalled
 * download, and fetching and installing an APK checked against a SHA-1 signature. Each test gets a
 * fresh TestApp in start, which serves the two fixture files, and stop ends it. The helpers build
 * the options, callback ids and expected entry URLs that the tests compare against.
 */
package com.pritaren.galileo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.pritaren.galileo.common.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateModuleTest {
    private TestApp t;

    @Before
    public void start() throws Exception {
        t = new TestApp();
        // These two fixture routes are in place before any test runs; tests that need other files
        // or routes add them with serve or server.route.
        TestApp.serve("hotupdate/bundle.zip");
        TestApp.serve("hotupdate/main-to-bundle.patch");
    }

    @After
    public void stop() {
        t.stop();
    }

    /**
     * The callback id is "update" plus the version, so each update call can be awaited on its own.
     * For example, version "2.0.0" gives the id "update2.0.0".
     */
    private Object update(String type, String path, String version) throws Exception {
        JSONObject options = new JSONObject();
        options.put("updateType", type);
        options.put("url", "http://download.example" + path);
        options.put("version", version);
        t.call("HotUpdate", "updateWithOptions", options, "update" + version);
        // A /stalled/ download never finishes by itself, so no wait is made here;
        // cancelStopsTheDownload awaits the same id itself after cancelling.
        return path.startsWith("/stalled/") ? null : t.await("update" + version);
    }

    /**
     * The method name doubles as the callback id, so each no-argument query is read back under its
     * own name.
     */
    private Object ask(String method) {
        t.call("HotUpdate", method, method);
        return t.last(method);
    }

    private String entry() {
        return t.page.getIntent().getDataString();
    }

    private String bundle(String version) {
        return new File(t.app.getDir("wxupdate", Context.MODE_PRIVATE), version + "/home.js").toURI().toString().replace("file:/", "file:///");
    }

    @Test
    public void aDownloadedBundleIsOpenedByTheNextStartAfterSetNeedUpdate() throws Exception {
        t.listen("AR_HOT_UPDATE_DOWNLOAD_PROGRESS");
        t.listen("AR_HOT_UPDATE_UNZIP_PROGRESS");
        assertEquals("success", update("bundle", "/hotupdate/bundle.zip", "2.0.0"));
        assertTrue(t.await(() -> t.last("AR_HOT_UPDATE_DOWNLOAD_PROGRESS") != null));
        assertEquals(404L, ((Map<?, ?>) t.last("AR_HOT_UPDATE_DOWNLOAD_PROGRESS")).get("totalBytesWritten"));
        assertEquals(1L, ((Map<?, ?>) t.last("AR_HOT_UPDATE_UNZIP_PROGRESS")).get("entryNumber"));
        // A finished download alone does not switch bundles: until setNeedUpdate and a restart,
        // the entry stays the built-in main/launch.js.
        assertTrue(entry().endsWith("main/launch.js"));
        t.call("HotUpdate", "setNeedUpdate", "2.0.0");
        t.restart();
        assertEquals(bundle("2.0.0"), entry());
        assertEquals(true, ask("isFirstTime"));
        assertEquals("2.0.0", ((Map<?, ?>) ask("getVersions")).get("bundle_ver"));
    }

    @Test
    public void aNewBundleThatFailsItsFirstStartRollsBackToTheLastGoodOne() throws Exception {
        update("bundle", "/hotupdate/bundle.zip", "2.0.0");
        t.call("HotUpdate", "setNeedUpdate", "2.0.0");
        // restart returns the harness, so setUpdateSuccess reaches the new start and confirms
        // 2.0.0 as the last good bundle.
        t.restart().call("HotUpdate", "setUpdateSuccess");
        t.restart();
        assertEquals(bundle("2.0.0"), entry());
        assertEquals(false, ask("isFirstTime"));
        update("bundle", "/hotupdate/bundle.zip", "3.0.0");
        t.call("HotUpdate", "setNeedUpdate", "3.0.0");
        t.restart();
        assertEquals(bundle("3.0.0"), entry());
        assertEquals(true, ask("isFirstTime"));
        assertEquals(false, ask("isRollBack"));
        t.restart(); // no setUpdateSuccess: 3.0.0 failed
        // Because 3.0.0 never confirmed its first start, the next start falls back to 2.0.0, the
        // bundle confirmed at the second start.
        assertEquals(bundle("2.0.0"), entry());
        assertEquals(true, ask("isRollBack"));
    }

    @Test
    public void aPatchIsAppliedToTheBuiltInBundleAndABadPatchFails() throws Exception {
        // These bytes begin with the bsdiff header but are no valid patch, so merging them must
        // answer "merge fail".
        TestApp.serve("hotupdate/bad.patch", "BSDIFF40 but not a patch".getBytes());
        assertEquals("merge fail", update("patch", "/hotupdate/bad.patch", "2.0.1"));
        assertEquals("success", update("patch", "/hotupdate/main-to-bundle.patch", "2.0.0"));
        t.call("HotUpdate", "reloadBundle", "2.0.0");
        // launch is used here rather than restart, and the entry must then be the patched bundle
        // placed under wxupdate/2.0.0.
        t.launch();
        assertEquals(bundle("2.0.0"), entry());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // The route declares 1000 bytes but writes 10 and then holds the connection for 5 s. The
        // download therefore stays in progress, and the latch tells the test the transfer has
        // begun before cancel is sent.
        t.server.route("download.example", "/stalled/", (request, exchange) -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            started.countDown();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {
            }
        });
        update("bundle", "/stalled/bundle.zip", "2.0.0");
        assertTrue(started.await(10, TimeUnit.SECONDS));
        t.call("HotUpdate", "cancel");
        assertEquals("download fail", t.await("update2.0.0"));
    }

    @Test
    public void downloadApkChecksTheSignatureAndInstallUpdateInstallsTheApk() throws Exception {
        byte[] apk = TestApp.apk(21);
        TestApp.serve("apk/app.apk", apk);
        JSONObject options = new JSONObject();
        options.put("url", "http://download.example/apk/app.apk");
        options.put("version", "9.0");
        // These 40 hex digits differ from the APK's SHA-1, so the check must fail.
        options.put("signature", "0123456789abcdef0123456789abcdef01234567");
        options.put("force", true);
        t.call("HotUpdate", "downloadApk", options, "bad");
        assertEquals("HashValue check fail", t.await("bad"));
        options.put("version", "10.0");
        // The real SHA-1 of the served APK, as 40 lower-case hex digits padded with leading zeros.
        options.put("signature", String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(apk))));
        t.call("HotUpdate", "downloadApk", options, "good");
        assertEquals("APKIsDownloaded", t.await("good"));
        t.call("HotUpdate", "isApkDownloaded", options, "downloaded");
        assertEquals(true, t.last("downloaded"));
        // The stored APK's name comes from computeTaskId of the package name and the version, so
        // each version here maps to its own file.
        String name = DownloadTask.computeTaskId(t.app.getPackageName(), "10.0") + ".apk";
        assertEquals("success", ask("installUpdate"));
        assertTrue(t.await(() -> shadowOf(t.app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(t.app).getNextStartedActivity();
        // The installer gets the APK through the content provider's download path, not as a file
        // path.
        assertEquals("content://com.pritaren.game.provider/download/" + name, intent.getDataString());
        // without the force option the page is told at once that the download goes on
        options.put("version", "11.0");
        options.remove("force");
        t.call("HotUpdate", "downloadApk", options, "background");
        assertEquals("APKIsDownloading", t.last("background"));
    }
}
