/*
 * Bridges Weex script calls to the shared DownloadManager so pages can add, start, pause, remove,
 * list and install app downloads. Download state reaches the page as global events rather than
 * through callbacks. Calling getProgressUpdate, or installTask with a callback, subscribes the
 * module to EventBus. After that, TaskUpdateEvent and TaskFinishEvent are forwarded under an event
 * name ending in the task's package name. mInstallCallback carries one pending install callback
 * from installTask until either a PackageInstalledEvent ("success") or the activity returning to
 * the foreground ("isCancelled") answers it. The subscription is dropped in onActivityDestroy.
 */
package com.pritaren.galileo.modules;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.pritaren.galileo.common.AppScanner;
import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.common.DownloadManager;
import com.pritaren.galileo.common.DownloadTask;
import com.pritaren.galileo.common.InstallUtil;
import com.pritaren.galileo.media.AppInfo;
import com.pritaren.galileo.media.WeexEvents;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.realm.Realm;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloaderModule extends WXModule {

    private static final String TAG = "DownloaderModule";

    private JSCallback mProgressCallback;
    /**
     * Holds the callback from the latest installTask that supplied one. Whichever of
     * onInstallAPKEvent or onActivityStart runs first invokes it once and nulls it, so the page
     * gets one answer per install.
     */
    private JSCallback mInstallCallback;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    @JSMethod
    public void addTask(
            Map<String, Object> options,
            final JSCallback callback
    ) {
        // Maps the page's option keys onto the task fields. versionCode goes through fastjson's
        // TypeUtils because a number from script may arrive as Integer, Long, Double or
        // BigDecimal. No hash check is requested for these tasks.
        DownloadTask task = DownloadManager.getInstance().addTask(
                (String)options.get("url"),
                (String)options.get("packageName"),
                (String)options.get("version"),
                TypeUtils.castToInt(options.get("versionCode")),
                DownloadTask.HashType.NONE,
                null,
                false,
                (String)options.get("appName"),
                (String)options.get("appIcon"),
                (String)options.get("_id")
        );
        // The task returned by startTask is the one whose map is sent back to the page.
        task = DownloadManager.getInstance().startTask(task, false);
        if (callback != null) callback.invoke(task.toMap());
    }

    @JSMethod
    public void removeTask(String taskId, final JSCallback callback) {
        // A null or empty id answers "failure" without reaching DownloadManager. pauseTask and
        // installTask follow the same rule.
        if (!AppUtils.isNotEmpty(taskId)) {
            if (callback != null) callback.invoke("failure");
            return;
        }
        DownloadManager.getInstance().removeTask(taskId);
        if (callback != null) callback.invoke("success");
    }

    @JSMethod
    public void pauseTask(String taskId, final JSCallback callback) {
        if (!AppUtils.isNotEmpty(taskId)) {
            if (callback != null) callback.invoke("failure");
            return;
        }
        DownloadManager.getInstance().pauseTask(taskId);
        if (callback != null) callback.invoke("success");
    }

    @JSMethod
    public void installTask(String taskId, final JSCallback callback) {
        if (!AppUtils.isNotEmpty(taskId)) {
            if (callback != null) callback.invoke("failure");
            return;
        }
        DownloadTask task = DownloadManager.getInstance().getTaskById(taskId);
        // Installs only when the task exists, is FINISHED and its file is still on disk. Any other
        // case falls through to the error branch.
        if (task != null && task.readStatus() == DownloadTask.TaskStatus.FINISHED && task.localFile().exists()) {
            InstallUtil.installGame(Uri.fromFile(task.localFile()), task.readPackageName());
            if (callback != null) {
                mInstallCallback = callback;
                // Subscribing here lets onInstallAPKEvent answer the stored callback when the
                // package appears.
                if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            }
        } else if (callback != null) {
            Log.e(TAG, "apk is not ready to install");
            // The page receives a fixed Chinese message string. An existing task is then reset so
            // the page sees it as downloadable again.
            callback.invoke("apk被意外删除，请重新下载");
            if (task != null) apkNotExist(task);
        }
    }

    /**
     * Sets the task back to IDLE inside a Realm transaction. It then pushes the new state to the
     * page by calling onDownloadProgressEvent directly, so the page is told even when the module
     * is not subscribed to EventBus.
     */
    private void apkNotExist(DownloadTask task) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            task.setStatus(DownloadTask.TaskStatus.IDLE);
            realm.commitTransaction();
        }
        DownloadManager.TaskUpdateEvent event = new DownloadManager.TaskUpdateEvent();
        event.task = task;
        onDownloadProgressEvent(event);
    }

    @Override
    public void onActivityStart() {
        // Returning to the foreground with a callback still pending is reported as a cancelled
        // install. For example, if the user backs out of the system installer, the page gets
        // "isCancelled".
        if (mInstallCallback != null) {
            Log.i(TAG, "user cancel install");
            mInstallCallback.invoke("isCancelled");
            mInstallCallback = null;
        }
    }

    @Override
    public void onActivityDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @JSMethod
    public void clearAllTask(final JSCallback callback) {
        DownloadManager.getInstance().clearAll();
        if (callback != null) callback.invoke("success");
    }

    @JSMethod
    public void getTaskList(final JSCallback callback) {
        List<DownloadTask> tasks = DownloadManager.getInstance().getTasks();
        JSONArray list = new JSONArray();
        // Null entries are skipped. Each remaining task is corrected by fixDownTask before its map
        // is built, so a finished task whose file was deleted shows up as IDLE.
        for (DownloadTask t: tasks) {
            if (t!=null) {
                fixDownTask(t);
                list.add(t.toMap());
            }
        }
        if (callback != null) callback.invoke(list);
    }

    @JSMethod
    public void getTask(String taskId, final JSCallback callback) {
        // Only null is rejected here. An empty id still goes to getTaskById, and the page gets
        // null when nothing is found.
        if (taskId == null) {
            if (callback != null) callback.invoke(null);
            return;
        }
        DownloadTask task = DownloadManager.getInstance().getTaskById(taskId);
        JSONObject map = null;
        if (task != null) {
            fixDownTask(task);
            map = task.toMap();
        }
        if (callback != null) callback.invoke(map);
    }

    /**
     * A FINISHED task whose file is gone is set to IDLE with its read bytes reset to 0, inside one
     * Realm transaction. Unlike apkNotExist, this fires no event; the corrected state appears only
     * in the map the caller builds next.
     */
    private void fixDownTask(DownloadTask task) {
        if (task.readStatus() == DownloadTask.TaskStatus.FINISHED && !task.localFile().exists()) {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.beginTransaction();
                task.setStatus(DownloadTask.TaskStatus.IDLE);
                task.updateReadBytes(0);
                realm.commitTransaction();
            }
        }
    }

    @JSMethod
    public void getProgressUpdate() {
        // Has no callback. Progress arrives only as the global events fired by the subscriber
        // methods below.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @JSMethod
    public void getInstalledPackageInfo(String pkgName, final JSCallback callback) {
        // The installed app's versionName is returned under the key "version", matching the key
        // addTask reads.
        final PackageInfo info = AppInfo.getPackageInfo(pkgName);
        if (info == null) {
            if (callback != null) callback.invoke("failure");
        } else {
            JSONObject result = new JSONObject();
            result.put("packageName", info.packageName);
            result.put("versionCode", info.versionCode);
            result.put("version", info.versionName);
            if (callback != null) callback.invoke(result);
        }
    }

    @JSMethod
    public void launchInstalledApp(String packageName, final JSCallback callback) {
        final boolean isSuccess = AppUtils.launchApp(packageName);
        if (callback != null) callback.invoke(isSuccess);
    }

    /**
     * POSTING runs on whichever thread posted the event. The event name embeds the package, so a
     * page listening for "APKDOWNLOADPROGRESS" plus its package name only hears about that app.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDownloadProgressEvent(DownloadManager.TaskUpdateEvent event) {
        mWXSDKInstance.fireGlobalEventCallback("APKDOWNLOADPROGRESS"+event.task.readPackageName(), event.task.toMap());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDownloadFinishEvent(DownloadManager.TaskFinishEvent event) {
        // Finish events reuse the progress event name. The page tells them apart by the status
        // inside the task map.
        mWXSDKInstance.fireGlobalEventCallback("APKDOWNLOADPROGRESS" + event.task.readPackageName(), event.task.toMap());
    }


    @Subscribe
    public void onUnzipEvent(InstallUtil.InstallProgress event) {
        // Unzip progress is fired under "UNZIPAPK" plus the task name, and the same name is also
        // sent as packageName.
        WeexEvents.newGlobalEvent("UNZIPAPK"+event.taskName)
                .put("finish", event.finished)
                .put("packageName", event.taskName)
                .put("progress", event.progress)
                .fire();
    }

    /**
     * MAIN thread mode means the stored callback is invoked on the UI thread. A pending callback
     * takes priority; only when none is pending is the install broadcast as an "APKINSTALLED"
     * global event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallAPKEvent(AppScanner.PackageInstalledEvent event) {
        Log.i(TAG, "install success: "+event.app.toJson());
        if (mInstallCallback != null) { // 当前前台APP中进入的
            Log.i(TAG, "install success: callback to weex");
            mInstallCallback.invoke("success");
            mInstallCallback = null;
        } else {
            mWXSDKInstance.fireGlobalEventCallback("APKINSTALLED" + event.app.getPackageName(), event.app.toJson());
        }
    }



}
