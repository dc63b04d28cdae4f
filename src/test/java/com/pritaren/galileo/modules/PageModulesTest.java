/*
 * Robolectric tests of the page modules that show toast banners, dialogs and loading overlays,
 * report keyboard geometry, drive web views, open pages and composers, and write logs, each on an
 * entry page opened before the test. Modules are invoked through the PageTest call helper and
 * their callbacks read with answer or from the page's callback results. Windows added through the
 * activity's window manager are read from its Robolectric shadow, and the newest is taken as the
 * latest banner.
 */
package com.pritaren.galileo.modules;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritaren.galileo.PageTest;
import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.hotUpdate.HotUpdate;
import com.pritaren.galileo.media.ToastUtil;
import com.pritaren.galileo.views.LoadingView;
import com.pritaren.game.R;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentFactory;
import com.taobao.weex.utils.WXViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageModulesTest extends PageTest {

    @Before
    public void setUp() {
        openEntryPage();
    }

    /**
     * Every view the activity's window manager holds, in the order it was added.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews();
    }

    private View banner() {
        // The newest window, which these tests treat as the latest toast banner.
        return windows().get(windows().size() - 1);
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check keeps leaf views out of the loop, so the search stops at them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void toastUtilShowsTheBannerWhoseTapReachesThePage() {
        // Registers callback id tapped for the global toast-tap event, so tapping the banner shows
        // up as a callback result with that id.
        call("ARGlobalEvent", "addEventListener", "['ARKToastTapped', 'tapped']");
        ToastUtil.show(activity, ToastModule.TYPE_SUCCESS, "saved");

        View banner = banner();
        assertEquals("saved", find(banner, TextView.class).getText().toString());
        banner.performClick();
        // This listener is the only one registered, so the first callback result is the tap.
        assertEquals("tapped", page.getCallbackResults().get(0).callbackId);
    }

    @Test
    public void toastStaysForItsDurationInSeconds() {
        int before = windows().size();
        // Arguments are text, type, duration and a flag; the banner is still up at 2.5 s and gone
        // by 3.5 s, so duration 2 is read as seconds.
        call("ARToast", "toast", "['hi', 0, 2, false]");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(before + 1, windows().size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(before, windows().size());
    }

    @Test
    public void toastOptionsStyleTheBannerAndDefaultOptionsLast() {
        // The default text color is set first; the options toast then sets its own text and
        // background.
        call("ARToast", "setDefaultOptions", "[{kCRToastTextColorKey: '#00FF00'}]");
        call("ARToast", "toastOptions", "[{kCRToastTextKey: 'a', kCRToastBackgroundColorKey: '#FF0000', kCRToastTimeIntervalKey: '1'}]");
        TextView text = find(banner(), TextView.class);
        assertEquals("a", text.getText().toString());
        // The background sits on the label's parent, not the label, and #FF0000 becomes fully
        // opaque red.
        assertEquals(0xFFFF0000, ((ColorDrawable) ((View) text.getParent()).getBackground()).getColor());

        call("ARToast", "toast", "['b', 2, 1, false]");
        // The default text color set earlier still applies to a later plain toast.
        assertEquals(0xFF00FF00, find(banner(), TextView.class).getCurrentTextColor());
    }

    @Test
    public void loadingViewCoversThePageAndHoldsTheFirstBackPressUntilHidden() {
        // The color string with alpha 80 becomes the overlay's background.
        call("HUD", "showLoadingView", "['#80FF0000']");
        ViewGroup container = activity.getContainer();
        // The overlay is added as the last child of the activity's container.
        View hud = container.getChildAt(container.getChildCount() - 1);
        assertTrue(hud instanceof LoadingView);
        assertEquals(0x80FF0000, ((ColorDrawable) hud.getBackground()).getColor());
        // The first back press during loading does not finish the activity; it shows a toast
        // instead.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("正在加载中，请稍候...", find(banner(), TextView.class).getText().toString());

        call("HUD", "hideLoadingView", "[]");
        // Hiding removes the overlay from the container, after which a back press finishes the
        // activity again.
        assertEquals(-1, container.indexOfChild(hud));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmAndPromptAnswerTheButtonAndText() {
        call("ARModalUI", "confirm", "[{title: 'T', message: 'M', okTitle: 'Yes', cancelTitle: 'No'}, 'c']");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button answers its own title, No.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("No", answer("c"));

        call("ARModalUI", "prompt", "[{message: 'name?', default: 'x'}, 'p']");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The typed text replaces the default x; the answer map holds OK as result and the text as
        // data.
        find(prompt.getWindow().getDecorView(), EditText.class).setText("Ann");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Map<?, ?> result = (Map<?, ?>) answer("p");
        assertEquals("OK", result.get("result"));
        assertEquals("Ann", result.get("data"));
    }

    @Test
    public void aConfirmStillOpenWhenItsPageIsDestroyedIsDismissedUnanswered() {
        // A second WeexActivity from the same intent; page is switched to its instance so the next
        // call reaches it.
        ActivityController<WeexActivity> second = Robolectric.buildActivity(WeexActivity.class, activity.getIntent()).setup();
        page = second.get().getActiveInstance();
        call("ARModalUI", "confirm", "[{message: 'M'}, 'c']");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Destroying the activity dismisses the open dialog, and no callback is sent.
        second.pause().stop().destroy();
        assertFalse(confirm.isShowing());
        assertTrue(page.getCallbackResults().isEmpty());
    }

    @Test
    public void alertControllerListsPlainActionsAndAnswersTheChosenOne() {
        // The style 2 action is left out of the list, so the rows are A and B.
        call("AlertController", "showAlert", "[{actions: [{title: 'A', style: 0}, {title: 'Del', style: 2}, {title: 'B', style: 0}]}, 'a']");
        idle();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Position 1 is B because Del has no row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("B", answer("a"));
    }

    @Test
    public void keyboardEventCarriesItsGeometryUntilTheListenerGoes() {
        call("ARGlobalEvent", "addEventListener", "['ARkeyboard', 'kb']");
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Making the root 400 px taller than the visible frame is read by the layout listener as a
        // 400 px keyboard.
        root.layout(0, 0, root.getWidth(), visible.bottom + 400);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        Map<?, ?> event = (Map<?, ?>) page.getCallbackResults().get(0).data;
        assertEquals(true, event.get("isShow"));
        // Heights are converted to Weex units with a 750-wide viewport.
        assertEquals(WXViewUtils.getWeexPxByReal(400, 750), event.get("height"));
        assertEquals(WXViewUtils.getWeexPxByReal(visible.bottom, 750), event.get("visibleBottom"));

        // Once the listener is removed, the closing layout sends nothing, so one result remains.
        call("ARGlobalEvent", "removeEventListener", "['ARkeyboard']");
        root.layout(0, 0, root.getWidth(), visible.bottom);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, page.getCallbackResults().size());
    }

    @Test
    public void webViewCommandsActOnTheWebComponentOfTheirRef() throws ReflectiveOperationException {
        WXDomObject dom = new WXDomObject();
        dom.setRef("w");
        dom.setType("web");
        // A real web component with ref w made through the component factory; its host is a group
        // whose first child is the WebView.
        WXComponent<?> web = WXComponentFactory.newInstance(page, dom, null);
        web.createView();
        WebView view = (WebView) ((ViewGroup) web.getHostView()).getChildAt(0);
        // Two history entries let goBack and goForward each act.
        shadowOf(view).pushEntryToHistory("http://a.example/1");
        shadowOf(view).pushEntryToHistory("http://a.example/2");
        call("ARWebView", "goBack", "['w']");
        call("ARWebView", "goForward", "['w']");
        call("ARWebView", "reload", "['w']");
        // A command for an unknown ref does nothing, so reload counts only once.
        call("ARWebView", "reload", "['other']");
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void presenterOpensAndDismissesAPage() {
        // The presented page opens with the slide-down animation passed as TransitionIn; a null
        // URL answers failure.
        call("Presenter", "presentView", "['file:///main/a-app-install-test.js', 'p']");
        Intent presented = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("file:///main/a-app-install-test.js"), presented.getData());
        assertEquals(R.anim.slide_down_in, presented.getIntExtra("TransitionIn", 0));
        assertEquals("success", answer("p"));
        call("Presenter", "presentView", "[null, 'n']");
        assertEquals("failure", answer("n"));

        // Dismissing finishes the current activity.
        call("Presenter", "dismissPresentedView", "['d']");
        assertTrue(activity.isFinishing());
        assertEquals("success", answer("d"));
    }

    @Test
    public void launchSwitchesToAUrlOrTheLaunchPageInANewTask() {
        call("Launch", "switchToURL", "['file:///main/a-app-install-test.js']");
        Intent switched = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("file:///main/a-app-install-test.js"), switched.getData());
        // New-task and clear-task flags replace the whole back stack with the target page, and
        // isLaunchSwitch is set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, switched.getFlags());
        assertTrue(switched.getBooleanExtra("isLaunchSwitch", false));

        call("Launch", "showLaunch", "[]");
        // showLaunch opens the hot-update bundle's entry URL.
        assertEquals(HotUpdate.getInstance().bundleEntryURL(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void messageOpensTheSmsAndMailComposersAndAnswersTheirResult() {
        // Registering a handler for sms: makes canSendSMS true; nothing handles mail, so
        // canSendMail answers false.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")), new ResolveInfo());
        call("Message", "canSendSMS", "['cs']");
        call("Message", "canSendMail", "['cm']");
        assertEquals(true, answer("cs"));
        assertEquals(false, answer("cm"));

        call("Message", "sendSMS", "['hello', 's']");
        ShadowActivity.IntentForResult sms = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("hello", sms.intent.getStringExtra("sms_body"));
        // The composer's result code comes back as the answer.
        shadowOf(activity).receiveResult(sms.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, answer("s"));

        call("Message", "sendMail", "[{to: ['a@x.org', 'b@x.org'], subject: 'S', body: 'B'}, 'm']");
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"a@x.org", "b@x.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("S", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(activity).receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, answer("m"));
        // without recipients the composer opens for the user to add them
        call("Message", "sendMail", "[{subject: 'S'}, 'm2']");
        assertEquals("mailto:", shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void consoleAndLogWriteToTheLog() {
        // e and i log their messages under tag ConsoleModule in call order; logException logs a
        // fixed text under LogModule instead of its arguments.
        call("Console", "e", "['boom']");
        call("Console", "i", "['info']");
        call("Log", "logException", "['page.js', 'trace']");
        assertEquals(Arrays.asList("boom", "info"), Arrays.asList(ShadowLog.getLogsForTag("ConsoleModule").get(0).msg,
                ShadowLog.getLogsForTag("ConsoleModule").get(1).msg));
        assertEquals("Method missing...", ShadowLog.getLogsForTag("LogModule").get(0).msg);
    }
}
