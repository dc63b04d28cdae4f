/*
 * Tests of TestInstall.install. An APK is handed to the system installer as a FileProvider content
 * URI. An APK needing a newer Android gets a dialog and no installer. A zip is unpacked into its
 * APK and OBB, with progress events, and then installed. A zip whose data breaks after the APK
 * entry leaves no APK behind and starts nothing. Every file is written into the "download" folder
 * under external files made in start, and installer() waits for and checks the single VIEW intent
 * the install starts.
 */
package com.pritaren.galileo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** TestInstall.install and the install rules of InstallUtil. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private static final String PKG = "com.example.game";
    private TestApp t;
    private File folder;

    @Before
    public void start() throws Exception {
        t = new TestApp();
        // This folder is the one the provider exposes as "download", as the expected content URIs
        // show.
        folder = new File(t.app.getExternalFilesDir(null), "download");
        folder.mkdirs();
    }

    @After
    public void stop() {
        t.stop();
    }

    private File apk(String name, int minSdk) throws Exception {
        File apk = new File(folder, name);
        Files.write(apk.toPath(), TestApp.apk(minSdk));
        return apk;
    }

    private Intent installer() throws Exception {
        // The installer is started from background work, so the test polls until an activity start
        // has been recorded.
        assertTrue(t.await(() -> shadowOf(t.app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(t.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The intent must carry both the read-URI grant and the new-task flag, besides the action
        // and the APK MIME type checked above.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    @Test
    public void anApkIsHandedToTheSystemInstallerThroughTheFileProvider() throws Exception {
        t.call("TestInstall", "install", apk("game.apk", 21).getPath(), PKG);
        assertEquals("content://com.pritaren.game.provider/download/game.apk", installer().getDataString());
    }

    @Test
    public void anApkThatNeedsANewerAndroidIsNotInstalled() throws Exception {
        // A minSdk of 99 is above the SDK the test runs on, so the APK must be refused.
        t.call("TestInstall", "install", apk("new.apk", 99).getPath(), PKG);
        assertTrue(t.await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("您的手机版本过低"));
        // Only the dialog is shown and no installer is started.
        assertNull(shadowOf(t.app).getNextStartedActivity());
    }

    @Test
    public void aZipIsUnzippedToItsApkAndObbWithProgressEventsThenInstalled() throws Exception {
        // The zip tests grant the storage write permission before calling install.
        shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File zip = new File(folder, "game.zip");
        byte[] apk = TestApp.apk(21);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("game.apk"));
            out.write(apk);
            // An empty __MACOSX resource-fork entry that ends in ".apk". The check below that
            // exactly one APK with the real APK's length is kept shows it is not taken as the
            // package.
            out.putNextEntry(new ZipEntry("__MACOSX/._game.apk"));
            // The OBB entry lands under the OBB directory's parent, in a folder named after the
            // package.
            out.putNextEntry(new ZipEntry("main.7.com.example.game.obb"));
            out.write(new byte[3000]);
        }
        t.listen("test-install-unzip");
        t.listen("UNZIPAPK" + PKG);
        t.call("Downloader", "getProgressUpdate");
        t.call("TestInstall", "install", zip.getPath(), PKG);
        File obb = new File(t.app.getObbDir().getParentFile(), PKG + "/main.7.com.example.game.obb");
        // Polls for up to 100 × 50 ms = 5 s until the OBB has all 3000 bytes.
        for (int i = 0; i < 100 && obb.length() < 3000; i++) {
            Thread.sleep(50);
        }
        assertEquals(3000, obb.length());
        // The extracted APK is renamed to <package>.<digits>.apk.
        File[] apks = folder.listFiles((dir, name) -> name.matches("com\\.example\\.game\\.\\d+\\.apk"));
        assertEquals(1, apks.length);
        assertEquals(apk.length, apks[0].length());
        assertEquals("content://com.pritaren.game.provider/download/" + apks[0].getName(), installer().getDataString());
        assertEquals(1f, ((Map<?, ?>) t.last("test-install-unzip")).get("progress"));
        assertEquals(true, ((Map<?, ?>) t.last("UNZIPAPK" + PKG)).get("finish"));
    }

    @Test
    public void aZipThatFailsAfterItsApkIsNotInstalled() throws Exception {
        shadowOf(t.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File zip = new File(folder, "broken.zip");
        String obb = "main.7.com.example.game.obb";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("game.apk"));
            out.write(TestApp.apk(21));
            out.putNextEntry(new ZipEntry(obb));
            out.write(new byte[3000]);
        }
        // the obb's compressed data is damaged: its first block has an invalid type
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // indexOf finds the OBB name in its local header, which comes before the central
        // directory. The byte just after the name is set to 7.
        bytes[new String(bytes, StandardCharsets.ISO_8859_1).indexOf(obb) + obb.length()] = 7;
        Files.write(zip.toPath(), bytes);
        t.listen("test-install-unzip");
        // on a device an error that reaches RxJava here ends the app
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Errors that would reach RxJava's global handler are collected here instead, so the test
        // can assert that none arrived.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            t.call("TestInstall", "install", zip.getPath(), PKG);
            // Waits for unzip progress 1, then runs the main looper 25 times, 20 ms apart, so the
            // work queued after the failure has run.
            assertTrue(t.await(() -> t.last("test-install-unzip") != null && ((Map<?, ?>) t.last("test-install-unzip")).get("progress").equals(1f)));
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            // Resetting the handler in finally keeps it from leaking into other tests.
            RxJavaPlugins.setErrorHandler(null);
        }
        assertEquals("[]", errors.toString());
        // The APK written before the OBB failed must have been removed.
        assertEquals(0, folder.listFiles((dir, name) -> name.endsWith(".apk")).length);
        assertNull(shadowOf(t.app).getNextStartedActivity());
    }
}
