package com.pritaren.galileo;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.game.activity.LaunchActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.FileHandler;
import localserver.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the page tests: the local server, and the app started as a user starts it (launcher, then the
 * entry page), whose page calls modules through the Weex bridge and reads their answers.
 */
public abstract class AppPage {
    protected static final String IMAGE = "http://download.example/thumb.png";
    protected static LocalServer server;
    protected Application app;
    protected ActivityController<WeexActivity> controller;
    protected WeexActivity page;

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("app-page").toFile();
        Files.write(new File(data, "instafig.json").toPath(), ("{\"configs\":{\"greeting\":\"hello\"},"
                + "\"data_sign\":\"s1\",\"nodes\":[\"node2.config.example:17070\"]}").getBytes("UTF-8"));
        server = LocalServer.start(data, 80, 17070);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(data, "thumb.png"));
        server.route("download.example", "/thumb.png", new FileHandler(data));
    }

    @Before
    public void openApp() {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // the launcher finishes in onCreate, so it is never started
        Robolectric.buildActivity(LaunchActivity.class, launch).create().destroy();
        controller = Robolectric.buildActivity(WeexActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        page = controller.get();
        settle(5);
    }

    @After
    public void closeApp() {
        if (!page.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Calls the module's method from the page; callbacks are passed as ids (strings). */
    protected Object call(String module, String method, Object... args) {
        return WXSDKManager.getInstance().getWXBridgeManager().callNativeModule(page.getActiveInstanceId(),
                module, method, new JSONArray(Arrays.asList(args)), null);
    }

    /** The first answer to that callback id, waited for up to 15 s. */
    protected Object answer(String callbackId) {
        await("an answer to " + callbackId, () -> !answers(callbackId).isEmpty());
        return answers(callbackId).get(0);
    }

    protected List<Object> answers(String callbackId) {
        List<Object> answers = new ArrayList<>();
        for (WXSDKInstance.CallbackResult result : page.getActiveInstance().getCallbackResults()) {
            if (result.callbackId.equals(callbackId)) {
                answers.add(result.data);
            }
        }
        return answers;
    }

    /** Waits up to 15 s for the condition, running the main looper meanwhile. */
    protected static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            settle(1);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The requests that the local server received for that host and path. */
    protected static List<LocalServer.Request> received(String host, String path) {
        List<LocalServer.Request> requests = new ArrayList<>();
        for (LocalServer.Request request : server.received()) {
            if (request.host.equals(host) && request.path.equals(path)) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** Runs the main looper's work, letting background work go on for about 50 ms a round. */
    protected static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
