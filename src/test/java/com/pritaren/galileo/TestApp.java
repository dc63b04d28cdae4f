package com.pritaren.galileo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.common.AppScanner;
import com.pritaren.galileo.common.DownloadManager;
import com.pritaren.galileo.hotUpdate.HotUpdate;
import com.pritaren.game.activity.LaunchActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import localserver.FileHandler;
import localserver.LocalServer;
import localserver.UpdateCheckHandler;

/** The app started as a user starts it, its page's module calls through the Weex bridge, and the local server. */
class TestApp {
    static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "galileo-" + ProcessHandle.current().pid());
    static final File SERVED = new File(ROOT, "served");
    static final File EXTERNAL = new File(ROOT, "external");
    final Application app = RuntimeEnvironment.getApplication();
    final LocalServer server;
    private final ServiceController<FileDownloadService.SeparateProcessService> service;
    WeexActivity page;
    String id;

    TestApp() throws IOException {
        // one external storage for all tests, as DownloadTask keeps its folder from the first
        ShadowEnvironment.setExternalStoragePublicDirectory(EXTERNAL.toPath());
        ShadowEnvironment.addExternalDir(EXTERNAL.getPath());
        delete(new File(EXTERNAL, "Android"));
        ShadowStatFs.registerStats(EXTERNAL, 100_000, 100_000, 100_000);
        SERVED.mkdirs();
        server = LocalServer.start(SERVED, 80, 443);
        server.route("download.example", "/", new FileHandler(SERVED));
        server.route("api.updates.example", "/v1/app/android/update", new UpdateCheckHandler(new File(SERVED, "catalogue.json")));
        server.clearReceived();
        // Robolectric runs no services: FileDownloader's is made here and bound as the system would; in
        // one process, its messages go back to the app's side (as FileDownloader's launcher sets up)
        service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                service.get().onBind(new Intent()));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        restart();
    }

    /** A new start of the app's process: singletons and the store read again, the launcher opens the entry page. */
    TestApp restart() {
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppScanner.class, "instance", null);
        ReflectionHelpers.setStaticField(HotUpdate.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(Realm.class, "store", null);
        return launch();
    }

    /** The launcher icon tapped: LaunchActivity opens the entry page, which becomes the page of the calls. */
    TestApp launch() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        page = Robolectric.buildActivity(WeexActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        id = page.getActiveInstanceId();
        return this;
    }

    void stop() {
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        service.destroy();
    }

    Object call(String module, String method, Object... args) {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.add(arg);
        }
        return WXSDKManager.getInstance().getWXBridgeManager().callNativeModule(id, module, method, array, null);
    }

    /** Global events of that name are answered to the callback id that is the event's name. */
    void listen(String event) {
        call("globalEvent", "addEventListener", event, event);
    }

    List<Object> answers(String callbackId) {
        List<Object> answers = new ArrayList<>();
        for (WXSDKInstance.CallbackResult result : WXSDKManager.getInstance().getSDKInstance(id).getCallbackResults()) {
            if (result.callbackId.equals(callbackId)) {
                answers.add(result.data);
            }
        }
        return answers;
    }

    Object last(String callbackId) {
        List<Object> answers = answers(callbackId);
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    /** Runs the main looper (and its clock) until the condition holds; false after 15 s. */
    boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    Object await(String callbackId) throws InterruptedException {
        await(() -> last(callbackId) != null);
        return last(callbackId);
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Serves a test resource at the same path. */
    static void serve(String resource) throws IOException {
        serve(resource, TestApp.class.getResourceAsStream("/" + resource).readAllBytes());
    }

    static void serve(String path, byte[] content) throws IOException {
        File file = new File(SERVED, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** An APK made with aapt whose manifest asks for that minimum Android version. */
    static byte[] apk(int minSdk) throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("apk").toFile();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.game\"><uses-sdk android:minSdkVersion=\"" + minSdk + "\"/></manifest>");
        new ProcessBuilder("aapt", "package", "-M", "AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "game.apk")
                .directory(dir).inheritIO().start().waitFor();
        return Files.readAllBytes(new File(dir, "game.apk").toPath());
    }

    /** An installed, non-system app. */
    PackageInfo install(String packageName, String version, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }
}
