/*
 * Connects Weex pages to two update paths. The first is a script-bundle hot update through the
 * HotUpdate singleton: this module registers as its progress listener and re-fires download and
 * unzip progress as global events. The second is a full self-update APK through DownloadManager:
 * downloadApk or isApkDownloaded stores the task for the host app's own package in mDownloadTask.
 * The EventBus handlers match incoming events against that task's id, and installUpdate installs
 * its file, so one of those two methods must run first.
 */
package com.pritaren.galileo.modules;

import android.net.Uri;
import android.util.Log;

import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.common.DownloadManager;
import com.pritaren.galileo.common.DownloadTask;
import com.pritaren.galileo.common.InstallUtil;
import com.pritaren.galileo.media.AppInfo;
import com.pritaren.galileo.hotUpdate.HotUpdate;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class HotUpdateModule extends WXModule implements HotUpdate.ProgressListener {
    private static final String TAG = "HotUpdateModule";

    /**
     * Set only by a forced downloadApk. It is answered when the matching TaskFinishEvent arrives.
     */
    private JSCallback mCallback;
    /**
     * The most recent self-update task. The EventBus handlers filter events by its id, and
     * installUpdate installs its file.
     */
    private DownloadTask mDownloadTask;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    @JSMethod
    public void getVersions(final JSCallback callback) {
        // Answers with the app version, bundle version, package name as "appid" and distribution
        // channel.
        final String bundleVersion = HotUpdate.getInstance().bundleVersion();
        final String packageName = mWXSDKInstance.getContext().getPackageName();
        final String channel = AppInfo.getChannel();
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            map.put("app_ver", AppInfo.getAppVersion());
            map.put("bundle_ver", bundleVersion);
            map.put("appid", packageName);
            map.put("channel", channel);
            callback.invoke(map);
        }
    }

    @JSMethod
    public void updateWithOptions(final Map<String, Object> options, final JSCallback callback) {
        // Registers as the listener before starting, so onDownloadProgress and onUnzipProgress
        // receive this update's progress. The returned promise answers "success" when it resolves,
        // or the failure's message when it is rejected.
        HotUpdate.getInstance().setProgressListener(this);
        HotUpdate.getInstance()
                .updateWithOptions(options)
                .done(new DoneCallback<String>() {
                    @Override
                    public void onDone(String result) {
                        if (callback != null) callback.invoke("success");
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable throwable) {
                        if (callback != null) callback.invoke(throwable.getMessage());
                    }
                });
    }

    @JSMethod
    public void downloadApk(final Map<String, Object> options, final JSCallback callback) {
        final String packageName = AppUtils.getContext().getPackageName();
        // Builds the task for this app's own package with versionCode 0, asking for a SHA1 check
        // against the "signature" option.
        mDownloadTask = DownloadManager.getInstance().addTask(
                (String)options.get("url"),
                packageName,
                (String)options.get("version"),
                0,
                DownloadTask.HashType.SHA1,
                (String)options.get("signature"),
                true,
                null,
                null,
                (String)options.get("_id"));
        // An APK already downloaded and still on disk is reported at once, and no download starts.
        if (mDownloadTask.readStatus() == DownloadTask.TaskStatus.FINISHED
                && mDownloadTask.localFile().exists()) {
            callback.invoke("APKIsDownloaded");
            return;
        } else {
            // a missing force option counts as false
            boolean force = Boolean.TRUE.equals(options.get("force"));
            // A forced download keeps the callback and subscribes, so onApkDownloadFinishEvent
            // answers it later. A normal download answers "APKIsDownloading" right away.
            if (force) {
                mCallback = callback;
                if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            } else {
                callback.invoke("APKIsDownloading");
            }
            // The task id is handed to HotUpdate before the download starts.
            HotUpdate.getInstance().setBuildDownloadTask(mDownloadTask.readTaskId());
            DownloadManager.getInstance().startTask(mDownloadTask, force);
        }
    }

    @JSMethod
    public void isApkDownloaded(final Map<String, Object> options, final JSCallback callback) {
        final String packageName = AppUtils.getContext().getPackageName();
        mDownloadTask = DownloadManager.getInstance().addTask(
                (String)options.get("url"),
                packageName,
                (String)options.get("version"),
                0,
                DownloadTask.HashType.SHA1,
                (String)options.get("signature"),
                true,
                null,
                null,
                (String)options.get("_id"));
        // Uses the same FINISHED-and-file-exists test as downloadApk, but only reports the result
        // as a boolean.
        if (mDownloadTask.readStatus() == DownloadTask.TaskStatus.FINISHED
                && mDownloadTask.localFile().exists()) {
            callback.invoke(true);
        } else {
            callback.invoke(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onApkDownloadProgressEvent(DownloadManager.TaskUpdateEvent event) {
        // Progress is a fraction of bytes read to total bytes. For example, 5,242,880 of
        // 20,971,520 gives 0.25. Because this is double division, a total of 0 yields NaN or
        // Infinity rather than an exception.
        if (event.task.readTaskId().equals(mDownloadTask.readTaskId())) {
            Map<String, Object> data = new HashMap<>();
            data.put("progress", (double) event.task.readBytes() / (double) event.task.readTotalBytes());
            mWXSDKInstance.fireGlobalEventCallback("AR_HOT_UPDATE_DOWNLOAD_APK_PROGRESS", data);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onApkDownloadFinishEvent(DownloadManager.TaskFinishEvent event) {
        // Acts only when a forced download left a callback waiting. An error sends its message;
        // otherwise the page gets "APKIsDownloaded".
        if (event.task.readTaskId().equals(mDownloadTask.readTaskId()) && mCallback != null) {
            if (event.error != null) {
                mCallback.invoke(event.error.getMessage());
            } else {
                mCallback.invoke("APKIsDownloaded");
            }
        }
    }

    @JSMethod
    public void installUpdate(final JSCallback callback) {
        // "success" is sent right after the install call returns, before the installation's
        // outcome is known.
        if (mDownloadTask != null && mDownloadTask.readStatus() == DownloadTask.TaskStatus.FINISHED
                && mDownloadTask.localFile().exists()) {
            InstallUtil.checkVersionAndInstall(Uri.fromFile(mDownloadTask.localFile()));
            if (callback != null) {
                callback.invoke("success");
            }
        } else if (callback != null) {
            Log.e(TAG, "apk is not ready to install");
            callback.invoke("Not apk");
        }
    }

    @JSMethod
    public void setNeedUpdate(String toVersion) {
        HotUpdate.getInstance().setNeedUpdate(toVersion);
    }

    @JSMethod
    public void setUpdateSuccess() {
        HotUpdate.getInstance().setUpdateSuccess();
    }

    /**
     * uiThread = false keeps the bundle reload from being dispatched to the UI thread.
     */
    @JSMethod(uiThread = false)
    public void reloadBundle(String newBundle) {
        HotUpdate.getInstance().reloadBundle(newBundle);
    }

    @JSMethod
    public void isFirstTime(JSCallback callback) {
        if (callback != null) callback.invoke(HotUpdate.getInstance().isFirstTime());
    }

    @JSMethod
    public void isRollBack(JSCallback callback) {
        if (callback != null) callback.invoke(HotUpdate.getInstance().isRollBack());
    }

    @JSMethod
    public void cancel() {
        HotUpdate.getInstance().cancelUpdate();
    }

    @Override
    public void onDownloadProgress(long loaded, long total) {
        Map<String, Object> data = new HashMap<>();
        // Passes HotUpdate's raw loaded and total byte counts through to the page unchanged.
        data.put("bytesWritten", loaded);
        data.put("totalBytesWritten", total);
        if (mWXSDKInstance != null) {
            mWXSDKInstance.fireGlobalEventCallback("AR_HOT_UPDATE_DOWNLOAD_PROGRESS", data);
        }
    }

    @Override
    public void onUnzipProgress(long uncompressed, long total) {
        Map<String, Object> data = new HashMap<>();
        // Unzip progress is counted in archive entries, not bytes.
        data.put("entryNumber", uncompressed);
        data.put("total", total);
        if (mWXSDKInstance != null) {
            mWXSDKInstance.fireGlobalEventCallback("AR_HOT_UPDATE_UNZIP_PROGRESS", data);
        }
    }

    @Override
    public void onActivityDestroy() {
        // Drops the EventBus subscription made by a forced downloadApk.
        EventBus.getDefault().unregister(this);
    }
}
