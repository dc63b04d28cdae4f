/*
 * Builds media and list components on a WeexPage and checks their native views. These are the
 * video's play state, events, mute and fullscreen, and the web view's HTML, user agent and
 * pause/resume. They also include the ar-list load-more footer, the download button's progress and
 * colours, and the views made for blur-view, hud and transparent-view. Several of these views keep
 * their state in private fields, which the tests read by reflection. The footer tests lay the root
 * out at 1000x2000 so that the swipe layout has placed the footer before it is closed.
 */
package com.pritaren.galileo.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pritaren.galileo.views.ARBounceRecyclerView;
import com.pritaren.galileo.views.ARVideoFrameLayout;
import com.pritaren.galileo.views.LoadingView;
import com.pritaren.galileo.views.RealtimeBlurView;
import com.pritaren.galileo.views.TransparentView;
import com.taobao.weex.ui.view.refresh.core.WXSwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaComponentsTest {
    private final WeexPage page = new WeexPage();

    @Test
    public void videoPlaysPausesAndGoesFullscreen() throws Exception {
        // With autoPlay the video is playing right after creation, and the start event reports
        // playStatus play.
        VideoComponent video = page.make("video", null, "src", "http://v.example/a.mp4", "autoPlay", true,
                "@start", null, "@pause", null);
        ARVideoFrameLayout frame = (ARVideoFrameLayout) video.getHostView();
        assertEquals(ARVideoFrameLayout.PlayState.PLAY, frame.getState());
        assertTrue(frame.getVideoView().isPlaying());
        // setPlayStatus pauses playback, sends a pause event and writes playStatus back into the
        // attributes.
        video.setPlayStatus("pause");
        assertEquals("play", ((java.util.Map) page.events("start").get(0)).get("playStatus"));
        assertEquals("pause", ((java.util.Map) page.events("pause").get(0)).get("playStatus"));
        assertEquals("pause", video.getDomObject().getAttrs().get("playStatus"));
        video.setMuteStatus("mute");
        // leftVolume is a private field of the video view's superclass; mute sets it to 0.
        java.lang.reflect.Field volume = frame.getVideoView().getClass().getSuperclass().getDeclaredField("leftVolume");
        volume.setAccessible(true);
        assertEquals(0f, volume.get(frame.getVideoView()));
        // The frame gets 400x300 params, which must come back when fullscreen ends.
        frame.setLayoutParams(new FrameLayout.LayoutParams(400, 300));
        frame.getVideoView().setFullscreen(true);
        // Fullscreen takes the frame out of the root and sets the window's fullscreen flag.
        assertFalse(frame.getParent() == page.root);
        assertTrue(frame.getVideoView().isFullscreen());
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        frame.getVideoView().setFullscreen(false);
        // Leaving fullscreen puts the frame back in the root with its former 400x300 size.
        assertSame(page.root, frame.getParent());
        assertEquals(Arrays.asList(400, 300), Arrays.asList(frame.getLayoutParams().width, frame.getLayoutParams().height));
    }

    @Test
    public void webShowsItsHtmlInAProgressWebView() throws Exception {
        WebComponent web = page.make("web", null, "ua", "galileo-test");
        // The HTML reaches the WebView through loadData, which the shadow records.
        web.setHtmlstring("<p>hi</p>");
        // The host view is a container whose first child is the WebView.
        WebView view = (WebView) ((ViewGroup) web.getHostView()).getChildAt(0);
        assertEquals("galileo-test", view.getSettings().getUserAgentString());
        assertEquals("<p>hi</p>", shadowOf(view).getLastLoadData().data);
        // The Weex instance passes activity pause and resume on to the WebView.
        page.instance.onActivityPause();
        assertTrue(shadowOf(view).wasOnPauseCalled());
        page.instance.onActivityResume();
        assertTrue(shadowOf(view).wasOnResumeCalled());
    }

    @Test
    public void listShowsItsLoadMoreCellAsTheFooterAndClosesIt() throws Exception {
        ARListComponent list = page.make("ar-list", null, "nestedScrollingEnabled", false);
        ARBounceRecyclerView view = (ARBounceRecyclerView) list.getHostView();
        assertFalse(view.getInnerView().isNestedScrollingEnabled());
        LoadMoreCellComponent cell = page.make("load-more-cell", list, "s:backgroundColor", "#00ff00");
        // The cell is laid out 750 wide and 200 high, and the footer takes that height of 200.
        cell.getDomObject().setLayout(750, 200);
        view.setFooterView(cell);
        WXSwipeLayout swipe = (WXSwipeLayout) view.getInnerView().getParent();
        View footer = swipe.getFooterView();
        assertEquals(200, footer.getLayoutParams().height);
        page.root.measure(1000, 2000);
        page.root.layout(0, 0, 1000, 2000);
        // finishPullLoad leaves the footer visible; onLoadmoreComplete hides it once 300 ms of
        // looper time pass.
        view.finishPullLoad();
        assertEquals(View.VISIBLE, footer.getVisibility());
        view.onLoadmoreComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, footer.getVisibility());
        view.startPullRefresh();
        assertTrue(swipe.isRefreshing());
    }

    @Test
    public void aLowLoadMoreFooterIsClosedAtOnce() throws Exception {
        ARListComponent list = page.make("ar-list", null);
        ARBounceRecyclerView view = (ARBounceRecyclerView) list.getHostView();
        LoadMoreCellComponent cell = page.make("load-more-cell", list);
        // With a cell only 5 high, onLoadmoreComplete hides the footer at once, with no looper
        // time.
        cell.getDomObject().setLayout(750, 5);
        view.setFooterView(cell);
        View footer = ((WXSwipeLayout) view.getInnerView().getParent()).getFooterView();
        page.root.measure(1000, 2000);
        page.root.layout(0, 0, 1000, 2000);
        assertEquals(View.VISIBLE, footer.getVisibility());
        view.onLoadmoreComplete();
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void downloadButtonTakesItsProgressTextAndColours() throws Exception {
        // progress comes as the string 0.5 and is kept as the float 0.5f; colour strings are kept
        // as ARGB ints with full alpha.
        DownloadButtonComponent button = page.make("download-button", null, "progress", "0.5", "text", "Get",
                "progressColor", "#ff0000", "s:backgroundColor", "#0000ff");
        View view = button.getHostView();
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 40);
        assertEquals("Get", ((android.widget.TextView) view).getText().toString());
        assertEquals(0.5f, field(view, "progress"));
        assertEquals(0xffff0000, field(view, "progressColor"));
        assertEquals(0xff0000ff, field(view, "backgroundColor"));
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the view's own class, not at its superclasses.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void blurHudAndTransparentViewsAreMadeByTag() throws Exception {
        BlurViewComponent blur = page.make("blur-view", null);
        assertTrue(((ViewGroup) blur.getHostView()).getChildAt(0) instanceof RealtimeBlurView);
        HudComponent hud = page.make("hud", null);
        assertTrue(hud.getHostView() instanceof LoadingView);
        // The hud's view consumes a down touch, so the touch stops there.
        assertTrue(hud.getHostView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        TransparentView glass = page.make("transparent-view", null);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // By default the transparent view does not take the down event; after setEnable(true) it
        // is clickable.
        assertFalse(glass.getHostView().dispatchTouchEvent(down));
        glass.setEnable(true);
        assertTrue(glass.getHostView().isClickable());
    }
}
