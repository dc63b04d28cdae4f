/*
 * Sets up the process-wide application: it keeps a static context, runs SDK setup, and in debug or
 * sandbox builds outside one channel counts started activities so that an open log is sent each
 * time the app comes to the foreground. When the router library cannot match a URI, the callback
 * provided here stores it. It then either starts a fallback screen or passes the URL to the Weex
 * layer as a global event.
 */
package com.pritaren.galileo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.pritaren.galileo.activity.BaseActivity;
import com.pritaren.galileo.common.HttpProxy;
import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.media.AppInfo;
import com.pritaren.galileo.media.BuildChecks;
import com.pritaren.galileo.media.FallbackRouter;
import com.pritaren.galileo.media.WeexEvents;
import com.pritaren.galileo.bootstrap.SdkInitializer;
import com.github.mzule.activityrouter.router.RouterCallback;
import com.github.mzule.activityrouter.router.RouterCallbackProvider;
import com.github.mzule.activityrouter.router.SimpleRouterCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GalileoApplication extends MultiDexApplication
		implements RouterCallbackProvider {
	/**
	 * Last URI the router could not match; volatile so other threads see what the router callback
	 * wrote.
	 */
	public volatile static Uri lastRouteUri = null;

	public static Context appContext;
	/**
	 * Number of activities currently between onStart and onStop; only the callbacks registered
	 * below change it.
	 */
	private static int startedActivityCount;

	public GalileoApplication() {
		// Set here so the static context exists before onCreate; onCreate then replaces it with
		// the application context.
		GalileoApplication.appContext = this;
	}

	public void onCreate() {
		GalileoApplication.appContext = getApplicationContext();
		super.onCreate();
		getPackageName();
		//SDK初始化
		SdkInitializer.init(this);
		//非正式渠道时，注册打开日志统计
		if ((BuildChecks.isDebug(this) || BuildChecks.isSandbox(this)) && !"offical".equals(AppInfo.getChannel())) {
			// Release builds that are neither debug nor sandbox, and any build on that channel
			// value, never register the counter and so never send the open log.
			registerActivityCallbacks();
		}
	}

	private void registerActivityCallbacks() {
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Example: the first activity starts with count 0, so the log is sent and count
				// becomes 1. Going from A to B, B starts (2) before A stops (1), so no second log.
				// Home stops the last activity (0), and coming back sends the log again.
				if (GalileoApplication.startedActivityCount <= 0) {
					sendOpenLog();
				}
				GalileoApplication.startedActivityCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {
				GalileoApplication.startedActivityCount--;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});
	}

	private void sendOpenLog() {
		// Fire-and-forget GET with the shared common parameters, tagged "SEND_OPEN_LOG" for the
		// proxy; a failure is dropped without retry.
		HttpProxy.getInstance().getAsync("http://sa.analytics.example/1/openlog", AppUtils.buildCommonParams(), new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) {
				// Closing the response releases its body and connection back to OkHttp.
				response.close();
			}
		}, "SEND_OPEN_LOG");
	}

	@Override
	public RouterCallback provideRouterCallback() {
		return new SimpleRouterCallback() {
			@Override
			public void notFound(Context context, Uri uri) {
				Log.i("GalileoApplication", "route url not found:" + uri);
				lastRouteUri = uri;
				// With no activity started yet a fallback screen is launched; otherwise a running
				// page gets the URL as a global event.
				if (!BaseActivity.hasStartedActivity()) {
					FallbackRouter.launch();
				} else {
					// The "http" prefix also matches https links, so both go out as the
					// universal-link event; any other scheme goes out as the open-by-URL event.
					if (uri.toString().startsWith("http")) {
						//弹出url
						WeexEvents.newGlobalEvent("ARKUniversalLinkNotification").put("url", uri.toString()).fire();
					} else {
						//弹出url
						WeexEvents.newGlobalEvent("ARKWXAppOpenByURL").put("url", uri.toString()).fire();
					}
				}
			}
		};
	}
}
