package com.pritaren.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as a user starts it: the launcher intent, then each screen that the app opens
 * in turn. Prints the activities it passes through and the last screen's view tree, and writes a
 * PNG of that screen to target/screen.png. The app's servers are the local server (stubs/localserver),
 * whose requests are printed at the end. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static LocalServer server;

    /** The servers are up before the application starts. */
    @BeforeClass
    public static void startServers() throws Exception {
        File data = new File("target/localserver");
        data.mkdirs();
        Files.copy(new File("stubs/localserver/instafig.json").toPath(), new File(data, "instafig.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        server = LocalServer.start(data, 80, 443, 17070);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null && intent.getComponent() != null) {
            System.out.println("activity: " + intent.getComponent().getClassName()
                    + (intent.getData() != null ? " " + intent.getData() : ""));
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("screen of " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : "") + ":");
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
        for (LocalServer.Request request : server.received()) {
            System.out.println("server received: " + request.method + " " + request.host + request.path);
        }
    }

    /** Lets the main looper and the page's background loading finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View view, String indent) {
        String id = "";
        try {
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (android.content.res.Resources.NotFoundException e) {
            id = " #" + view.getId();
        }
        System.out.println(indent + view.getClass().getName() + id + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
