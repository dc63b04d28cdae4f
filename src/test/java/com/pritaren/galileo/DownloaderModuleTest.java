/*
 * Tests the Downloader module end to end against the local server. Tasks are added with options
 * from the page and polled through getTask and getTaskList. Their files are checked on disk as
 * download/<taskId>.apk in the external files dir. The setup subscribes to the progress event of
 * the test package before calling getProgressUpdate. The tests cover progress events, persistence
 * across restarts, migration of an older store, pause and resume with a Range request, one task
 * per package and version, removal, restart, install and launch.
 */
package com.pritaren.galileo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.pritaren.galileo.common.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.FileHandler;

@RunWith(RobolectricTestRunner.class)
public class DownloaderModuleTest {
    private static final String PKG = "com.example.game";
    /**
     * The name of the global progress event: a fixed prefix followed by the package name.
     */
    private static final String PROGRESS = "APKDOWNLOADPROGRESS" + PKG;
    private TestApp t;

    @Before
    public void start() throws Exception {
        t = new TestApp();
        // Listening starts before getProgressUpdate so that no progress event is lost.
        t.listen(PROGRESS);
        t.call("Downloader", "getProgressUpdate");
    }

    @After
    public void stop() {
        t.stop();
    }

    /**
     * Gives content that is not all zeros, so a misplaced chunk shows up in assertArrayEquals.
     * Byte i is i*31 cut to a byte: 0, 31, 62, and i=9 gives 279, which is stored as 23.
     */
    static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31);
        }
        return bytes;
    }

    /**
     * The url is built on download.example; versionCode is always 7 and appName is always "Game".
     * The taskID comes from the "add" answer.
     */
    private String add(String path, String pkg, String version) throws Exception {
        JSONObject options = new JSONObject();
        options.put("url", "http://download.example" + path);
        options.put("packageName", pkg);
        options.put("version", version);
        options.put("versionCode", 7);
        options.put("appName", "Game");
        t.call("Downloader", "addTask", options, "add");
        return ((JSONObject) t.last("add")).getString("taskID");
    }

    /**
     * Waits until getTask reports FINISHED before returning the id.
     */
    private String downloaded(String path, String pkg, String version) throws Exception {
        String taskId = add(path, pkg, version);
        assertTrue(t.await(() -> "FINISHED".equals(state(task(taskId)))));
        return taskId;
    }

    /**
     * A missing task answers null, and this returns null instead of throwing, so it can be polled
     * while the task is absent.
     */
    static String state(Object task) {
        return task == null ? null : ((JSONObject) task).getString("taskState");
    }

    private JSONObject task(String taskId) {
        t.call("Downloader", "getTask", taskId, "get");
        return (JSONObject) t.last("get");
    }

    private List<Object> taskList() {
        t.call("Downloader", "getTaskList", "list");
        return (List<Object>) t.last("list");
    }

    /**
     * Where the downloaded file of a task is expected on disk.
     */
    private File file(String taskId) {
        return new File(t.app.getExternalFilesDir(null), "download/" + taskId + ".apk");
    }

    @Test
    public void addTaskDownloadsTheApkWithProgressEvents() throws Exception {
        byte[] apk = bytes(300_000);
        TestApp.serve("apk/game.apk", apk);
        String taskId = add("/apk/game.apk", PKG, "1.0");
        // The first answer reports WAIT; the download runs afterwards.
        assertEquals("WAIT", ((JSONObject) t.last("add")).getString("taskState"));
        // Waits for a FINISHED progress event, then checks that an earlier event reported
        // DOWNLOADING.
        assertTrue(t.await(() -> "FINISHED".equals(state(t.last(PROGRESS)))));
        assertTrue(t.answers(PROGRESS).stream().anyMatch(e -> "DOWNLOADING".equals(state(e))));
        assertArrayEquals(apk, Files.readAllBytes(file(taskId).toPath()));
        // totalBytes must equal the 300000 bytes served.
        assertEquals(300_000, task(taskId).getLongValue("totalBytes"));
    }

    @Test
    public void tasksSurviveARestart() throws Exception {
        TestApp.serve("apk/game.apk", bytes(1000));
        String taskId = downloaded("/apk/game.apk", PKG, "1.0");
        // After the restart the task must be reloaded from storage with its state and appName.
        t.restart();
        assertEquals(1, taskList().size());
        assertEquals("FINISHED", task(taskId).getString("taskState"));
        assertEquals("Game", task(taskId).getString("appName"));
    }

    @Test
    public void anOlderStoreIsMigratedOnStart() throws Exception {
        // An old store is written as JSON at schema version 0, holding one DownTask without
        // mVersionCode.
        File store = new File(t.app.getFilesDir(), "default.realm");
        Files.write(store.toPath(), ("{\"schemaVersion\":0,\"classes\":{\"DownTask\":[{\"mID\":\"old\","
                + "\"mPackageName\":\"com.old\",\"version\":\"1\",\"status\":\"FINISHED\",\"hashType\":\"NONE\"}]}}").getBytes());
        t.restart();
        assertEquals("com.old", task("old").getString("packageName"));
        JSONObject saved = JSONObject.parseObject(new String(Files.readAllBytes(store.toPath())));
        // After the restart the file must be rewritten at schema version 3, with mVersionCode
        // added to the task.
        assertEquals(3, saved.getIntValue("schemaVersion"));
        assertTrue(saved.getJSONObject("classes").getJSONArray("DownTask").getJSONObject(0).containsKey("mVersionCode"));
    }

    @Test
    public void pauseAndResumeContinueFromWhereTheDownloadStopped() throws Exception {
        byte[] apk = bytes(200_000);
        TestApp.serve("slow/game.apk", apk);
        CountDownLatch halfSent = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        List<String> ranges = new CopyOnWriteArrayList<>();
        // A request with Range "bytes=0-" gets headers for the full length but only half the body,
        // then blocks for up to 10 s on release. Any other request, including one with no Range
        // header at all, is served from the files, so the resumed request gets the rest.
        t.server.route("download.example", "/slow/", (request, exchange) -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            if (!"bytes=0-".equals(range)) {
                new FileHandler(TestApp.SERVED).handle(request, exchange);
                return;
            }
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            out.write(apk, 0, apk.length / 2);
            out.flush();
            halfSent.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        String taskId = add("/slow/game.apk", PKG, "1.0");
        // Waits until half the file was sent and the task reports bytes read.
        assertTrue(t.await(() -> halfSent.getCount() == 0 && task(taskId).getLongValue("readBytes") > 0));
        t.call("Downloader", "pauseTask", taskId, "pause");
        assertEquals("success", t.last("pause"));
        assertTrue(t.await(() -> "PAUSE".equals(state(task(taskId)))));
        // Unblocks the handler so the first connection can end.
        release.countDown();
        Thread.sleep(1000); // the paused connection ends first
        // Adding the same package and version again is expected to resume the existing task, which
        // keeps its id.
        add("/slow/game.apk", PKG, "1.0");
        assertTrue(t.await(() -> "FINISHED".equals(state(task(taskId)))));
        assertArrayEquals(apk, Files.readAllBytes(file(taskId).toPath()));
        // The last request must ask for a range from a non-zero offset, for example
        // "bytes=100000-" if the whole half was kept, which shows the download resumed rather than
        // starting over.
        assertTrue(ranges.toString(), ranges.get(ranges.size() - 1).matches("bytes=[1-9]\\d*-"));
    }

    @Test
    public void theTaskIdIsOnePerPackageAndVersionAndANewVersionReplacesTheOld() throws Exception {
        TestApp.serve("apk/game.apk", bytes(1000));
        String first = downloaded("/apk/game.apk", PKG, "1.0");
        // The same package and version give back the same id, with no second task.
        assertEquals(first, add("/apk/game.apk", PKG, "1.0"));
        assertEquals(1, taskList().size());
        // A new version of the same package replaces the first task: one task remains, and the old
        // file and task are gone.
        String second = downloaded("/apk/game.apk", PKG, "2.0");
        assertNotEquals(first, second);
        assertEquals(1, taskList().size());
        assertFalse(file(first).exists());
        assertNull(task(first));
    }

    @Test
    public void removeTaskAndClearAllTaskDeleteTasksAndFiles() throws Exception {
        TestApp.serve("apk/game.apk", bytes(1000));
        String a = downloaded("/apk/game.apk", PKG, "1.0");
        // The same URL under another package makes a second task.
        String b = downloaded("/apk/game.apk", "com.example.other", "1.0");
        t.call("Downloader", "removeTask", a, "remove");
        assertEquals("success", t.last("remove"));
        assertFalse(file(a).exists());
        // After a is removed, only b remains in the list.
        assertEquals(b, ((JSONObject) taskList().get(0)).getString("taskID"));
        t.call("Downloader", "clearAllTask", "clear");
        assertEquals("success", t.last("clear"));
        assertFalse(file(b).exists());
        // restart must return this same TestApp, and the list read afterwards must still be empty,
        // so the clearing was stored.
        assertTrue(t.restart().equals(t) && taskList().isEmpty());
    }

    @Test
    public void restartTaskDownloadsAgainAndRemoveTasksByPackageForgetsThem() throws Exception {
        TestApp.serve("apk/game.apk", bytes(1000));
        String taskId = downloaded("/apk/game.apk", PKG, "1.0");
        // Counts the requests for the apk so far; restarting the task must cause at least one
        // more.
        long asked = t.server.received().stream().filter(r -> r.path.equals("/apk/game.apk")).count();
        DownloadManager.getInstance().restartTask(DownloadManager.getInstance().getTaskById(taskId), true);
        assertTrue(t.await(() -> t.server.received().stream().filter(r -> r.path.equals("/apk/game.apk")).count() > asked));
        assertTrue(t.await(() -> "FINISHED".equals(state(task(taskId)))));
        DownloadManager.getInstance().removeTasksByPackage(PKG);
        assertFalse(file(taskId).exists());
        assertNull(task(taskId));
    }

    @Test
    public void installTaskInstallsTheFileAndAnswersWhenThePackageIsInstalled() throws Exception {
        TestApp.serve("apk/game.apk", TestApp.apk(21));
        // An empty catalogue is written for this test.
        Files.write(new File(TestApp.SERVED, "catalogue.json").toPath(), "[]".getBytes());
        String taskId = downloaded("/apk/game.apk", PKG, "1.0");
        t.install(PKG, "1.0", 7);
        t.call("Downloader", "installTask", taskId, "install");
        // The installer is started from the application, so the intent is read from the app's
        // shadow.
        assertTrue(t.await(() -> shadowOf(t.app).peekNextStartedActivity() != null));
        Intent intent = shadowOf(t.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The data is a content URI of the app's provider for the download path, not a file URI.
        assertEquals("content://com.pritaren.game.provider/download/" + taskId + ".apk", intent.getData().toString());
        // The callback answers only once PACKAGE_ADDED arrives for that package, which was
        // installed just before.
        t.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        assertEquals("success", t.await("install"));
        // a later install, not asked for by the page, is a global event
        t.listen("APKINSTALLEDcom.example.other");
        t.install("com.example.other", "3.0", 3);
        t.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        // The event name is "APKINSTALLED" followed by the package name, and the event carries the
        // installed version.
        assertEquals("3.0", ((JSONObject) t.await("APKINSTALLEDcom.example.other")).getString("version"));
        // a finished task whose file is gone
        file(taskId).delete();
        t.call("Downloader", "installTask", taskId, "again");
        // A finished task whose file is missing answers with an error message and goes back to
        // IDLE.
        assertEquals("apk被意外删除，请重新下载", t.last("again"));
        assertEquals("IDLE", task(taskId).getString("taskState"));
    }

    @Test
    public void installedPackagesAreDescribedAndLaunched() throws Exception {
        t.install(PKG, "2.1", 21);
        // Registers a launcher activity for the package so launchInstalledApp can resolve it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = PKG;
        resolve.activityInfo.name = PKG + ".Main";
        shadowOf(t.app.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
        t.call("Downloader", "getInstalledPackageInfo", PKG, "info");
        assertEquals(21, ((JSONObject) t.last("info")).getIntValue("versionCode"));
        t.call("Downloader", "getInstalledPackageInfo", "com.absent", "absent");
        // A package that is not installed answers "failure".
        assertEquals("failure", t.last("absent"));
        t.call("Downloader", "launchInstalledApp", PKG, "launch");
        // The launch answers true, and the activity is started from the page with the package's
        // component.
        assertEquals(true, t.last("launch"));
        assertEquals(PKG, shadowOf(t.page).getNextStartedActivity().getComponent().getPackageName());
    }
}
