/*
 * Puts a full-screen loading overlay over the hosting WeexActivity and blocks the back key while
 * it is shown. isShowing keeps a second overlay from being added. While the overlay is up, the
 * module handles BackPressedEvent for its own Weex instance: the first press shows a hint toast
 * and the second lifts the back-key block. hideLoadingView unsubscribes, unblocks back and removes
 * the overlay.
 */
package com.pritaren.galileo.modules;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.media.ToastUtil;
import com.pritaren.galileo.views.LoadingView;
import com.pritaren.game.entity.event.BackPressedEvent;
import com.taobao.weex.annotation.JSMethod;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HUDModule extends BaseModule {

    private static final String TAG = "HUDModule";
    private volatile Boolean isShowing = false;
    private LoadingView loadingView = null;
    /**
     * Counts back presses since the block was turned on; disableBackPress(true) resets it to 0.
     */
    private int mBackPressedCount;

    /**
     * Returns null when there is no Weex instance or its context is not a WeexActivity. The
     * callers then do nothing.
     */
    private WeexActivity getActivity() {
        if (mWXSDKInstance == null)
            return null;
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WeexActivity) {
            return (WeexActivity) context;
        } else {
            return null;
        }
    }

    @JSMethod
    public void showLoadingView(String bgColor) {
        // Subscription happens before the isShowing check, so a repeated call while the overlay is
        // up still keeps the module subscribed.
        registerEventBus(EventBus.getDefault());
        if (isShowing) return;
        isShowing = true;

        WeexActivity currentActivity = getActivity();
        if (currentActivity == null) {
            // Clears the flag so a later call can try again once an activity is available.
            isShowing = false;
            return;
        }

        disableBackPress(true);

        loadingView = new LoadingView(currentActivity);
        // Accepts "0x" or "#" hex, or a plain decimal ARGB value; a value that fails to parse
        // leaves the default background. For example, "4281558681" parses as a long and the int
        // cast keeps the low 32 bits, giving 0xFF336699.
        if (bgColor != null) {
            try {
                if (bgColor.startsWith("0x")) {
                    setHexBackgroudColor(bgColor.substring(2));
                } else if (bgColor.startsWith("#")) {
                    setHexBackgroudColor(bgColor.substring(1));
                } else {
                    loadingView.setBackgroundColor((int)Long.parseLong(bgColor));
                }
            } catch (Throwable ignored) {
            }

        }

        ViewGroup decorView = currentActivity.getContainer();
        // The overlay is sized to the default display's full pixel size instead of matching its
        // parent.
        WindowManager wm = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        loadingView.setLayoutParams(layoutParams);
        decorView.addView(loadingView);
    }

    private void setHexBackgroudColor(String bgColor) {
        // A 6-digit value gets an opaque FF alpha prefix. For example, "336699" becomes
        // "FF336699", which parses to 0xFF336699; casting to int keeps the same ARGB bits.
        if (bgColor.length() == 6) {
            bgColor = "FF" + bgColor;
        }
        loadingView.setBackgroundColor((int) Long.parseLong(bgColor, 16));
    }

    @JSMethod
    public void hideLoadingView() {
        // Unsubscribing and unblocking happen on every call. Removing the view happens only while
        // the overlay is showing.
        unregisterEventBus(EventBus.getDefault());
        disableBackPress(false);
        if (isShowing) {
            ViewGroup parent = (ViewGroup)loadingView.getParent();
            parent.removeView(loadingView);
            isShowing = false;
            loadingView = null;
        }
    }

    private void disableBackPress(boolean blocked) {
        WeexActivity currentActivity = getActivity();
        if (currentActivity == null) return;

        currentActivity.setBackPressBlocked(blocked);
        if (blocked) {
            mBackPressedCount = 0;
        }
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Drops the EventBus subscription so no back-press events reach a destroyed page.
        unregisterEventBus(EventBus.getDefault());
    }

    @Subscribe
    public void onBackPressedEvent(BackPressedEvent event) {
        String instanceId = null;
        if (mWXSDKInstance != null) {
            instanceId = mWXSDKInstance.getInstanceId();
        }
        // Ignores events from other instances and presses made while no overlay is shown. Trace:
        // the first press sees a count of 0, shows the toast and raises the count to 1. The second
        // press raises it to 2, which is greater than 1, so the block is lifted.
        if (TextUtils.equals(instanceId, event.instanceId) && isShowing) {
            if (mBackPressedCount <= 0) {
                ToastUtil.sendToastToWeex(instanceId,
                        ToastModule.TYPE_HINT,
                        "正在加载中，请稍候...");
            }
            mBackPressedCount++;
            if (mBackPressedCount > 1) {
                disableBackPress(false);
            }
        }
    }
}
