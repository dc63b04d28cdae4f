/*
 * Reports installed apps to JavaScript through a background TaskQueue. getInstalledGames answers
 * quickly from the scanner's cached app list, then queues forceScanGames without a callback. That
 * rescan reloads the installed apps, refreshes their update info and, having no callback, fires
 * the global EventScanGameFinished event with the fresh list. getPackageInfo filters the cache
 * synchronously, and uninstallAPK opens the system uninstall screen and answers through
 * onActivityResult.
 */
package com.pritaren.galileo.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.common.AppInfo;
import com.pritaren.galileo.common.AppScanner;
import com.pritaren.galileo.common.ObservableTask;
import com.pritaren.galileo.common.TaskQueue;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppScannerModule extends WXModule {

    private static final String TAG = "AppScannerModule";

    @JSMethod
    public void getInstalledGames(JSCallback callback) {
        TaskQueue.getInstance().enqueue(new ObservableTask() {
            @Override
            public void run() {
                // Each task body calls super.run() first and finish() last, after the result has
                // been delivered.
                super.run();
                List<AppInfo> installedApps = AppScanner.getInstance().getCachedApps();
                List<AppInfo> apps = AppScanner.getInstance().fetchUpdateInfo(installedApps);
                if (callback != null) {
                    JSONArray result;

                    // A null list from fetchUpdateInfo becomes an empty array; apps whose toJson
                    // returns null are left out, so the array can be shorter than apps.
                    if (apps == null) {
                        result = new JSONArray();
                    } else {
                        result = new JSONArray(apps.size());
                        for (AppInfo info : apps) {
                            JSONObject json = info.toJson();
                            if (json != null) {
                                result.add(json);
                            }
                        }
                    }
                    callback.invoke(result);
                }

                // The rescan is queued after the cached answer has been sent; with a null
                // callback, its result reaches the page as the EventScanGameFinished global event.
                forceScanGames(null);

                finish();
            }
        });
    }


    @JSMethod
    public void forceScanGames(JSCallback callback) {
        TaskQueue.getInstance().enqueue(new ObservableTask() {
            @Override
            public void run() {
                super.run();

                List<AppInfo> installedApps = AppScanner.getInstance().loadInstalledApps();
                // Passes true as the extra argument to fetchUpdateInfo, unlike the cached path in
                // getInstalledGames.
                List<AppInfo> apps = AppScanner.getInstance().fetchUpdateInfo(installedApps, true);

                JSONArray result;
                if (apps == null) {
                    result = new JSONArray();
                } else {
                    result = new JSONArray(apps.size());
                    for (AppInfo info : apps) {
                        JSONObject json = info.toJson();
                        if (json != null) {
                            result.add(json);
                        }
                    }
                }

                if (callback != null) {
                    callback.invoke(result);
                } else {
                    // The event payload wraps the array as {data: [...]}.
                    Map<String, Object> params = new HashMap<>();
                    params.put("data", result);
                    mWXSDKInstance.fireGlobalEventCallback(EVENT_SCAN_FINISHED, params);
                }

                finish();
            }
        });
    }

    //fetch the info of all given packages at once
    @JSMethod
    public void getPackageInfo(List<String> pkgNames, JSCallback callback) {
        // Runs on the calling thread without the task queue; each cached match is added exactly as
        // toJson returns it, in the order filterCachedApps gives.
        List<AppInfo> appInfos = AppScanner.getInstance().filterCachedApps(pkgNames);
        List<JSONObject> infos = new ArrayList<>(appInfos.size());

        for (AppInfo info : appInfos) {
            infos.add(info.toJson());
        }

        if (callback != null) {
            callback.invoke(infos);
        }
    }


    @JSMethod
    public void uninstallAPK(String packageName, JSCallback callback) {
        if (packageName != null) {
            // Only one pending uninstall callback is kept; a second call before the first result
            // replaces it.
            mCallback = callback;
            Uri uri = Uri.parse("package:" + packageName);//解析出路径
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);//获得删除包名的intent
            Activity activity = WeexActivity.getInstance();
            if (activity != null) {
                activity.startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback receives "success" for this request code whatever resultCode holds, and
        // mCallback stays set after being invoked.
        if (requestCode == UNINSTALL_REQUEST_CODE && mCallback != null) {
            mCallback.invoke("success");
        }
    }

    private JSCallback mCallback;
    /**
     * Request code that ties the uninstall Intent to its result in onActivityResult.
     */
    private static final int UNINSTALL_REQUEST_CODE = 8373;


    private static final String EVENT_SCAN_FINISHED = "EventScanGameFinished";
}
