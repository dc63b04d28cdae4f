/*
 * Drives the app's startup and page handling under Robolectric: the launcher forwarding to
 * WeexActivity with the built-in launch bundle, the debug button, the debug refresh broadcast, a
 * page started without a URI, and the navigator module's push and pop. Each screen is built from
 * the intent the previous one started, read back from the shadow application or activity. The main
 * looper is idled wherever the render has to finish before it is checked.
 */
package com.pritaren.game;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.pritaren.galileo.activity.DebugActivity;
import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.game.activity.LaunchActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheEntryPageOfTheBuiltInBundle() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        // The launcher must finish right after starting the page screen.
        assertTrue(launcher.isFinishing());

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WeexActivity.class.getName(), page.getComponent().getClassName());
        // The page URI must end in launch.js, the entry script of the built-in bundle.
        assertEquals("launch.js", page.getData().getLastPathSegment());

        WeexActivity activity = Robolectric.buildActivity(WeexActivity.class, page).setup().get();
        // The render is only checked after idling the main looper, so pending tasks on it have
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        WXSDKInstance instance = activity.getActiveInstance();
        assertTrue(instance.getTemplate().contains("new Vue"));
        // The rendered root view has to be the container's first child.
        assertSame(instance.getRootView(), activity.getContainer().getChildAt(0));
        // getInstance must return the screen just built.
        assertSame(activity, WeexActivity.getInstance());
    }

    @Test
    public void theButtonOverTheEntryPageOfASandboxBuildOpensDebugActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // A default intent is enough for the launcher to start the entry page.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        WeexActivity activity = Robolectric.buildActivity(WeexActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup container = activity.getContainer();
        // The debug button is expected as the container's last child, above the page's root view.
        container.getChildAt(container.getChildCount() - 1).performClick();
        assertEquals(DebugActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugRefreshRendersThePageAgainInPlaceOfTheOldOne() {
        Intent page = new Intent().setData(Uri.parse("file:///main/launch.js"));
        WeexActivity activity = Robolectric.buildActivity(WeexActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WXSDKInstance first = activity.getActiveInstance();

        // Sent through the activity itself; the new render is checked only after the looper is
        // idled.
        activity.sendBroadcast(new Intent("DEBUG_INSTANCE_REFRESH"));
        shadowOf(Looper.getMainLooper()).idle();
        WXSDKInstance second = activity.getActiveInstance();
        assertTrue(second != first);
        // The old root view must be removed from the container, so indexOfChild gives -1.
        assertEquals(-1, activity.getContainer().indexOfChild(first.getRootView()));
        assertSame(second.getRootView(), activity.getContainer().getChildAt(0));
    }

    @Test
    public void pageWithoutUriClosesWithItsToast() {
        // A screen that finishes in onCreate is not started or resumed.
        WeexActivity activity = Robolectric.buildActivity(WeexActivity.class, new Intent()).create().get();
        assertTrue(activity.isFinishing());
        // The toast text is matched exactly.
        assertEquals("this uri is empty!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesPushOpensTheUrlInASecondPageAndItsPopClosesIt() {
        Intent page = new Intent().setData(Uri.parse("file:///main/launch.js"));
        WeexActivity activity = Robolectric.buildActivity(WeexActivity.class, page).setup().get();
        JSONArray args = new JSONArray();
        // The push options are a JSON string, and "cb" is the callback id the answer is stored
        // under.
        args.add("{\"url\": \"file:///main/a-app-install-test.js\"}");
        args.add("cb");
        WXSDKManager.getInstance().getWXBridgeManager()
                .callNativeModule(activity.getActiveInstanceId(), "navigator", "push", args, null);

        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeexActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(Uri.parse("file:///main/a-app-install-test.js"), second.getData());
        // push must answer WX_SUCCESS to the calling page, checked before the second screen is
        // even built.
        assertEquals("WX_SUCCESS", activity.getActiveInstance().getCallbackResults().get(0).data);

        WeexActivity pushed = Robolectric.buildActivity(WeexActivity.class, second).setup().get();
        // pop gets empty options and reuses the callback id "cb".
        args.set(0, "{}");
        WXSDKManager.getInstance().getWXBridgeManager()
                .callNativeModule(pushed.getActiveInstanceId(), "navigator", "pop", args, null);
        // pop must finish the pushed screen itself.
        assertTrue(pushed.isFinishing());
        assertEquals("WX_SUCCESS", pushed.getActiveInstance().getCallbackResults().get(0).data);
    }
}
