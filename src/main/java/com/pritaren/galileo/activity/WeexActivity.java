/*
 * Hosts one Weex page rendered from the intent's data URI, passing activity lifecycle, back,
 * result and permission callbacks to the WXSDKInstance and, where present, to an ActivityDelegate.
 * onCreate reads transition and soft-input options, builds the container, calls renderPage to
 * create the instance and render it asynchronously, then registers a refresh broadcast receiver;
 * onViewCreated later inserts the rendered view beneath any debug button. getActiveInstance
 * prefers the last nested instance reported by the interceptor callback, and the static
 * currentInstance holds the most recently resumed activity of this class. Navigator push opens
 * another activity of this class with a new URL.
 */
package com.pritaren.galileo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.pritaren.galileo.common.ActivityDelegate;
import com.pritaren.galileo.media.BuildChecks;
import com.pritaren.galileo.media.PageTracker;
import com.pritaren.galileo.media.ToastUtil;
import com.pritaren.galileo.modules.SNSOAuthAdapterModule;
import com.pritaren.galileo.modules.ToastModule;
import com.pritaren.game.R;
import com.pritaren.game.entity.event.BackPressedEvent;
import com.bugtags.library.Bugtags;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WeexActivity extends BaseActivity
        implements ScreenAutoTracker, IWXRenderListener, WXSDKInstance.NestedInstanceInterceptor, IActivityNavBarSetter {

    private static final String TAG = "WeexActivity";
    private WXSDKInstance weexInstance;
    private ViewGroup container;
    private Uri launchUri;
    /**
     * Animation resource ids from the intent extras; 0 means no custom transition.
     */
    private int transitionIn;
    private int transitionOut;
    /**
     * When set, finish() skips replaying the transition pair.
     */
    private boolean launchSwitch;

    /**
     * Last nested instance reported by onCreateNestInstance; each report replaces it.
     */
    private WXSDKInstance nestedInstance;
    /**
     * Suppresses only the default back handling; onBackPressed still posts its event and notifies
     * the instance.
     */
    private boolean backPressBlocked = false;
    private FloatingActionButton floatingButton = null;

    private BroadcastReceiver debugReceiver;
    /**
     * True when recreated from saved state; passed to the page as the "restored" render option.
     */
    private boolean restored = false;
    /**
     * Set on each resume and cleared on destroy only if it still points at that activity.
     */
    private static WeexActivity currentInstance = null;
    protected ActivityDelegate activityDelegate;

    /**
     * Posted on the EventBus for every activity result so that subscribers outside this activity
     * can read it.
     */
    public static class ActivityResultEvent {
        public int requestCode;
        public int resultCode;
        public Intent data;
    }

    public static WeexActivity getInstance() {
        return currentInstance;
    }

    /**
     * Example: with a nested instance recorded, events and ids target it rather than the top-level
     * page.
     */
    public WXSDKInstance getActiveInstance() {
        return nestedInstance != null ? nestedInstance : weexInstance;
    }

    public ViewGroup getContainer() {
        return this.container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so renderPage can pass it in the options.
        restored = savedInstanceState != null;
        launchUri = getIntent().getData();

        // Runs before setContentView because the hardware acceleration window flag must be set
        // before content is attached.
        applySoftInputMode();

        // 获取转场动画
        transitionIn = getIntent().getIntExtra("TransitionIn", 0);
        transitionOut = getIntent().getIntExtra("TransitionOut", 0);
        launchSwitch = getIntent().getBooleanExtra("isLaunchSwitch", false);
        // Both extras default to 0, so the enter animation is overridden only when at least one
        // was supplied.
        if (transitionIn != 0 || transitionOut != 0) {
            overridePendingTransition(transitionIn, transitionOut);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weex);
        container = findViewById(R.id.weex_container);

        // With no URI the activity finishes before renderPage, leaving weexInstance,
        // activityDelegate and debugReceiver null; the later callbacks check for that.
        if(launchUri == null) {
            Log.e(TAG, "uri is wrong");
            ToastUtil.show(WeexActivity.this, ToastModule.TYPE_ERROR, "this uri is empty!");
            finish();
            return;
        }else if ("launch.js".equals(launchUri.getLastPathSegment())) {
            container.setBackgroundResource(R.mipmap.launch_image);
        }

        // A static engine call, so the most recently created activity of this class receives
        // navigator calls.
        WXSDKEngine.setActivityNavBarSetter(this);

        if (BuildChecks.isDebug(this) || BuildChecks.isSandbox(this)) {
            floatingButton = new FloatingActionButton(this);
            floatingButton.setImageResource(android.R.drawable.ic_menu_manage);
            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(WeexActivity.this, DebugActivity.class));
                }
            });
            // Added before the page view; onViewCreated inserts the page at index 0 and brings
            // this button to the front.
            container.addView(floatingButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }

        // renderPage creates weexInstance, so it must come before onActivityCreate.
        renderPage();
        weexInstance.onActivityCreate();

        registerDebugReceiver();

        activityDelegate = new ActivityDelegate(this);
        activityDelegate.onCreate();

        doNothing();
    }

    /**
     * Only on API 19 or lower, and only for a page whose last segment is web-view.js in any letter
     * case, is hardware acceleration forced on.
     */
    private void applyWebViewFlags(String lastPathSegment) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
         && "web-view.js".equalsIgnoreCase(lastPathSegment)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    private void applySoftInputMode() {
        // set soft input mode
        if (this.launchUri != null) {
            String lastPathSegment = launchUri.getLastPathSegment();
            if (!TextUtils.isEmpty(lastPathSegment)) {

                applyWebViewFlags(lastPathSegment);

                // For comment-view.js the window does not resize or pan when the keyboard opens.
                if ("comment-view.js".equalsIgnoreCase(lastPathSegment)) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (weexInstance != null) {
            weexInstance.onActivityStart();
        }
        if(activityDelegate != null) {
            activityDelegate.onStart();
        }
    }

    /**
     * Unlike the base version, this one always goes through PageTracker, using getScreenUrl.
     */
    private void runTracked(Runnable block) {
        PageTracker.track(this.getClass(), getScreenUrl(), block);
    }

    @Override
    protected void onResume() {
        super.onResume();

        runTracked(new Runnable() {
            @Override
            public void run() {
                Bugtags.onResume(WeexActivity.this);
            }
        });

        if (weexInstance != null) {
            weexInstance.onActivityResume();
        }
        // Any resumed activity of this class becomes what getInstance returns.
        WeexActivity.currentInstance = this;
        // While an OAuth flow is flagged, each resume posts an OAuthState event so listeners can
        // pick up the returning result.
        if (SNSOAuthAdapterModule.mIsOAuthing) {
            EventBus.getDefault().post(new SNSOAuthAdapterModule.OAuthState());
        }

        if(activityDelegate != null) {
            activityDelegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        runTracked(new Runnable() {
            @Override
            public void run() {
                Bugtags.onPause(WeexActivity.this);
            }
        });

        if (weexInstance != null) {
            weexInstance.onActivityPause();
        }
        if(activityDelegate != null) {
            activityDelegate.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (weexInstance != null) {
            weexInstance.onActivityStop();
        }
        if(activityDelegate != null) {
            activityDelegate.onStop();
        }
    }

    public void setBackPressBlocked(boolean blocked) {
        backPressBlocked = blocked;
    }

    public String getActiveInstanceId() {
        // Null when neither instance exists, as after an early finish in onCreate.
        return getActiveInstance() != null?getActiveInstance().getInstanceId():null;
    }

    @Override
    public void onBackPressed() {
        // The event carries the active instance id, nested if present, while onActivityBack goes
        // to the top-level instance.
        EventBus.getDefault().post(new BackPressedEvent(getActiveInstanceId()));
        if (weexInstance != null) {
            weexInstance.onActivityBack();
        }
        if (!backPressBlocked) {
            // Any Throwable from the default back handling falls back to finish().
            try {
                super.onBackPressed();
            } catch (Throwable thr) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weexInstance != null) {
            weexInstance.onActivityResult(requestCode, resultCode, data);
        }
        ActivityResultEvent activityResultEvent = new ActivityResultEvent();
        activityResultEvent.requestCode = requestCode;
        activityResultEvent.resultCode = resultCode;
        activityResultEvent.data = data;
        EventBus.getDefault().post(activityResultEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
        }
        // Nulled after destroy so later callbacks see no instance.
        weexInstance = null;
        unregisterDebugReceiver();
        if(activityDelegate != null) {
            activityDelegate.onDestroy();
        }
        // A newer activity may have resumed since; clearing only our own reference keeps its
        // entry.
        if (WeexActivity.currentInstance == this) {
            WeexActivity.currentInstance = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        runTracked(new Runnable() {
            @Override
            public void run() {
                Bugtags.onDispatchTouchEvent(WeexActivity.this, event);
            }
        });

        // The delegate only observes the event; super's return value decides dispatch.
        if(activityDelegate != null) {
            activityDelegate.onDispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        runTracked(new Runnable() {
            @Override
            public void run() {
                Bugtags.onDispatchKeyEvent(WeexActivity.this, event);
            }
        });

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Example: extras TransitionIn=a, TransitionOut=b and no launch switch replay a and b as
        // this activity closes; with the switch set, none is applied.
        if ((transitionIn != 0 || transitionOut != 0) && !launchSwitch) {
            overridePendingTransition(transitionIn, transitionOut);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (weexInstance != null) {
            weexInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void doNothing() {
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        View wrapper = null;
        if(activityDelegate != null) {
            // Passes weexInstance rather than the callback's instance; a non-null wrapper returned
            // by the delegate is added in place of the page view.
            wrapper = activityDelegate.onViewCreated(weexInstance, view);
        }
        view = wrapper != null ? wrapper : view;
        container.addView(view, 0);
        if (floatingButton != null) {
            floatingButton.bringToFront();
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        if(activityDelegate != null) {
            activityDelegate.onRenderSuccess(instance);
        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.e(TAG, errCode + ":" + msg);
        if(activityDelegate != null) {
            activityDelegate.onException(instance, errCode, msg);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate gets the first chance; super runs only when the delegate returns false or
        // is absent.
        if((activityDelegate != null && activityDelegate.onKeyUp(keyCode, event))
                || super.onKeyUp(keyCode, event)) {
            return true;
        }
        return false;
    }

    /**
     * Also used for hot reload, so any previous instance's view is removed and the instance
     * destroyed before a fresh one replaces it.
     */
    private void renderPage() {
        if (weexInstance != null) {
            container.removeView(weexInstance.getContainerView());
            weexInstance.destroy();
        }

        weexInstance = new WXSDKInstance(this);
        // 注册渲染监听和 NestedInstanceInterceptor，记录嵌套实例
        weexInstance.registerRenderListener(this);
        weexInstance.setNestedInstanceInterceptor(this);
        HashMap<String, Object> options = new HashMap<>();
        options.put("bundleUrl", launchUri.toString());
        options.put("restored", this.restored);
        // The URI string serves as both page name and bundle URL; APPEND_ASYNC renders in the
        // background and reports through this activity's render listener.
        weexInstance.renderByUrl(
                launchUri.toString(),
                launchUri.toString(),
                options,
                null,
                WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public boolean push(String params) {
        // Returns true for every parseable input, even without a url, when it only logs; a
        // non-empty url starts another activity of this same class with that URI as data.
        com.alibaba.fastjson.JSONObject paramsJson = JSON.parseObject(params);
        String url = paramsJson.getString("url");
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(this, this.getClass());
            intent.setData(uri);
            this.startActivity(intent);
        } else {
            Log.e(TAG, "params wrong:" + params);
        }
        return true;
    }

    /**
     * Returning false here and in the nav-bar setters below reports the request as not handled.
     */
    @Override
    public boolean pop(String param) {
        return false;
    }

    @Override
    public boolean setNavBarRightItem(String param) {
        return false;
    }

    @Override
    public boolean clearNavBarRightItem(String param) {
        return false;
    }

    @Override
    public boolean setNavBarLeftItem(String param) {
        return false;
    }

    @Override
    public boolean clearNavBarLeftItem(String param) {
        return false;
    }

    @Override
    public boolean setNavBarMoreItem(String param) {
        return false;
    }

    @Override
    public boolean clearNavBarMoreItem(String param) {
        return false;
    }

    @Override
    public boolean setNavBarTitle(String param) {
        return false;
    }

    /**
     * Hot reload for debug plugin
     */
    public class DebugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action triggers a re-render; the receiver is registered for nothing else.
            if ("DEBUG_INSTANCE_REFRESH".equals(intent.getAction())) {
                Log.i(TAG, "hot reload current page");
                renderPage();
            }
        }
    }

    /**
     * Registered for every build once rendering has started, and unregistered in onDestroy.
     */
    private void registerDebugReceiver() {
        debugReceiver = new DebugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEBUG_INSTANCE_REFRESH");
        this.registerReceiver(debugReceiver, filter);
    }

    private void unregisterDebugReceiver() {
        // Null when onCreate finished early, so onDestroy does not unregister a receiver that was
        // never registered.
        if (debugReceiver != null) {
            this.unregisterReceiver(debugReceiver);
        }
        debugReceiver = null;
    }

    @Override
    public String getScreenUrl() {
        // Returns the page file name, the last path segment of the bundle URL, and also serves as
        // the PageTracker key.
        return Uri.parse(weexInstance.getBundleUrl()).getLastPathSegment();
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        String pageName = Uri.parse(weexInstance.getBundleUrl()).getLastPathSegment();
        JSONObject jsonObject;
        // Example: a bundle URL ending in /home.js yields {"PageName":"home.js"}; a URL with no
        // path segment yields an empty object.
        if(pageName != null) {
            jsonObject = new JSONObject();
            jsonObject.put("PageName", pageName);
        }
        else {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /*
    NestedInstanceInterceptor method
     */
    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        nestedInstance = instance;
    }
}
