/*
 * Manages hot-updated Weex bundles. At startup it picks either a downloaded bundle in the private
 * "wxupdate" directory or the packaged asset bundle, and it can fetch a new bundle, merge a patch
 * natively and unzip it into a directory named after its version. Its state lives in
 * SharedPreferences as a JSON record (current and last bundle version, first-time and
 * first-load-ok flags, app build version), with the download task id kept beside it. Building the
 * singleton runs loadBundleInfo, which resolves bundleURL, reads that bundle's info.json into the
 * entry URL, media dir and bundle version, and posts BundleLoadedEvent. An update runs as a
 * promise chain (download, optional merge, unzip). Callers then call reloadBundle, and
 * setUpdateSuccess once the new bundle works; otherwise a later bundleURL rolls back to the last
 * version.
 */
package com.pritaren.galileo.hotUpdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.common.DownloadManager;
import com.pritaren.galileo.common.HttpProxy;
import com.pritaren.galileo.common.ObservableTask;
import com.pritaren.galileo.common.TaskQueue;
import com.pritaren.galileo.media.AppInfo;
import com.taobao.weex.utils.WXFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Implements HttpProxy.ProgressCallback so download() can register this instance for a URL and
 * onProgress can relay byte counts to the listener.
 */
public class HotUpdate implements HttpProxy.ProgressCallback{
    private static final String TAG = "HotUpdate";

    private static final String HOT_UPDATE_PREFERENCE = "HOT_UPDATE";

    /**
     * Asset path prefix that isMainBundle tests for and loadBundleInfo strips to get an
     * asset-relative path.
     */
    public static final String MAIN_BUNDLE_PREFIX = "/android_asset/";
    /**
     * Packaged zip that getMainBundlePath copies into the app files dir to serve as the patch
     * base; bundleURL deletes that copy when the app build changes.
     */
    private static final String MAIN_BUNDLE_NAME = "main.zip";
    private String mMediaDir;
    /**
     * "bundleVer" read from the loaded bundle's info.json; bundleVersion() falls back to it when
     * the record has no current version.
     */
    private String mBundleVerInInfo;
    private Uri mEntryURL;
    /**
     * Set by bundleURL when this process performs the first load after setNeedUpdate.
     */
    private boolean mIsFirstTime;
    /**
     * Set by bundleURL when it fell back to the last bundle version.
     */
    private boolean mIsRollBack;
    /**
     * Key under which the update record is stored as a JSON string.
     */
    private static final String KEY_UPDATE_INFO = "AR_HOTUPDATE_INFO_KEY";
    /**
     * Cached app version code; 0 means it has not been read yet.
     */
    private int mCurrentVersionCode;

    //update info
    private static final String PARAM_CURRENT_BUNDLE_VER = "currentBundleVersion";
    private static final String PARAM_LAST_BUNDLE_VER = "lastBundleVersion";
    private static final String PARAM_IS_FIRST_LOAD_OK = "isFirstLoadOK";
    private static final String PARAM_IS_FIRST_TIME = "isFirstTime";
    private static final String PARAM_BUILD_VERSION = "buildVersion";
    /**
     * Kept as its own preference key rather than inside the JSON record, so clearing the record
     * does not drop it.
     */
    private static final String PARAM_BUILD_DOWNLOAD_TASK_ID = "buildDownloadTaskID";
    /**
     * Tag attached to download calls so cancelUpdate can cancel them as a group.
     */
    private static final String TAG_DOWNLOAD = "TAG_DOWNLOAD";

    private DeferredManager mDeferredMgr = new DefaultDeferredManager();

    private ProgressListener mProgressListener;

    public interface ProgressListener {
        void onDownloadProgress(long progress, long total);
        void onUnzipProgress(long progress, long total);
    }

    public static class BundleLoadedEvent {
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile HotUpdate ourInstance;

    /**
     * The second null check inside the lock stops two threads from both running the constructor,
     * which reads files and posts an event.
     */
    public static HotUpdate getInstance() {
        if (ourInstance == null) {
            synchronized (HotUpdate.class) {
                if (ourInstance == null) {
                    ourInstance = new HotUpdate();
                }
            }
        }
        return ourInstance;
    }

    public static Uri mainBundleURL() {
        return Uri.parse("file://" + MAIN_BUNDLE_PREFIX + "main/");
    }

    /**
     * Loads bundle info eagerly so the entry URL and media dir are set by the time getInstance
     * returns.
     */
    private HotUpdate() {
        loadBundleInfo();
    }

    public Uri bundleURL() {
        JSONObject updateInfo = getUpdateInfo();
        if (updateInfo != null) {
            int buildVersion = currentBuildVersion();
            // A record written under another app build (say record 12, installed 13) is discarded,
            // and the packaged bundle is used.
            boolean useMainBundle = buildVersion != updateInfo.getIntValue((PARAM_BUILD_VERSION));
            if (useMainBundle) {
                // The pending download, the record and the copied main.zip all belong to the old
                // build, so they are dropped before clearing stale files.
                String taskID = getBuildDownloadTask();
                if (taskID != null) {
                    DownloadManager.getInstance().pauseTask(taskID);
                    setBuildDownloadTask(null);
                }

                setUpdateInfo(null);
                AppUtils.getContext().getFileStreamPath(MAIN_BUNDLE_NAME).delete();

                // 清理本地无效文件
                clearInvalidFiles();
            } else {
                String bundleVersion = updateInfo.getString(PARAM_CURRENT_BUNDLE_VER);
                String lastBundleVersion = updateInfo.getString(PARAM_LAST_BUNDLE_VER);
                boolean isFirstTime = updateInfo.getBooleanValue(PARAM_IS_FIRST_TIME);
                boolean isFirstLoadOK = updateInfo.getBooleanValue(PARAM_IS_FIRST_LOAD_OK);
                // A downloaded bundle is accepted only on its first launch after setNeedUpdate or
                // after setUpdateSuccess confirmed it, and only if its directory exists.
                boolean failed = ((isFirstTime || isFirstLoadOK) && AppUtils.isNotEmpty(bundleVersion) && bundleIsValid(bundleVersion)) ? false : true;
                if (failed) {
                    // Rolls back by rewriting the record as a confirmed load of the last version,
                    // with no last version of its own, so later calls accept it directly.
                    if (AppUtils.isNotEmpty(lastBundleVersion) && bundleIsValid(lastBundleVersion)) {
                        //  修正版本
                        bundleVersion = lastBundleVersion;
                        updateInfo = new JSONObject();
                        updateInfo.put(PARAM_CURRENT_BUNDLE_VER, lastBundleVersion);
                        updateInfo.put(PARAM_IS_FIRST_TIME, false);
                        updateInfo.put(PARAM_IS_FIRST_LOAD_OK, true);
                        updateInfo.put(PARAM_BUILD_VERSION, buildVersion);
                        setUpdateInfo(updateInfo);
                        mIsRollBack = true;

                        Log.e(TAG, "bundle is roll back");
                    } else {
                        // lastBundleVersion is empty or invalid here, so the check below fails and
                        // the packaged bundle is used.
                        bundleVersion = lastBundleVersion;
                        updateInfo = null;
                        setUpdateInfo(updateInfo);
                    }
                } else {
                    // Consumes the first-time flag: if setUpdateSuccess is not called before the
                    // next bundleURL, both flags are false and that call rolls back.
                    if (isFirstTime) {
                        updateInfo.put(PARAM_IS_FIRST_TIME, false);
                        setUpdateInfo(updateInfo);

                        mIsFirstTime = true;
                    }
                }

                if (AppUtils.isNotEmpty(bundleVersion) && bundleIsValid(bundleVersion)) {
                    File rootDir = bundleDir();
                    // Result is a file URI of wxupdate/<version>, the directory that unzip fills.
                    return Uri.fromFile(new File(rootDir, bundleVersion));
                }
            }
        }

        return mainBundleURL();
    }

    public String getBuildDownloadTask() {
        SharedPreferences sp = AppUtils.getContext().getSharedPreferences(HOT_UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(PARAM_BUILD_DOWNLOAD_TASK_ID, null);
    }

    public void setBuildDownloadTask(String taskID) {
        SharedPreferences sp = AppUtils.getContext().getSharedPreferences(HOT_UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (taskID ==null) {
            edit.remove(PARAM_BUILD_DOWNLOAD_TASK_ID);
        } else {
            edit.putString(PARAM_BUILD_DOWNLOAD_TASK_ID, taskID);
        }
        edit.apply();
    }

    public Uri bundleEntryURL() {
        return mEntryURL;
    }

    public String mediaDir() {
        return mMediaDir;
    }

    public boolean isFirstTime() {
        return mIsFirstTime;
    }

    public boolean isRollBack() {
        return mIsRollBack;
    }

    /**
     * Order of preference: the record's current version, then info.json's bundleVer, then the app
     * version name.
     */
    public String bundleVersion() {
        JSONObject updateInfo = getUpdateInfo();

        String bundleVersion = null;
        if (updateInfo != null) {
            bundleVersion = updateInfo.getString(PARAM_CURRENT_BUNDLE_VER);
        }
        if (!AppUtils.isNotEmpty(bundleVersion)) {
            if (AppUtils.isNotEmpty(mBundleVerInInfo)) {
                bundleVersion = mBundleVerInInfo;
            } else {
                bundleVersion = AppInfo.getVersionName();
            }
        }
        return bundleVersion;
    }

    //======================= update =======================

    public Promise<String, Throwable, Void> updateWithOptions(Map<String, Object> options) {

        // updateType "bundle" downloads a full zip, "patch" downloads a diff against the current
        // downloaded bundle, and any other value diffs against the packaged main.zip. The promise
        // resolves to the unzipped directory path.
        final String updateType = (String) options.get("updateType");
        final String url = (String) options.get("url");
        final String version = (String) options.get("version");

        return mDeferredMgr.when(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return downloadPatch();
            }

            public File downloadPatch() throws Exception {
                Log.i(TAG, "download patch:" + url);
                // Patches get a ".download" name so input and merged output can coexist: version
                // "1.2.0" downloads to 1.2.0.download, merges into 1.2.0.zip and unzips into
                // 1.2.0/.
                String extName = updateType.equals("bundle")?".zip":".download";
                File patchFile = new File(bundleDir(), version + extName);
                // download() returns null on an HTTP error or IOException, which is turned into a
                // rejection here.
                File file = download(url, patchFile);
                if (file == null) {
                    throw new Exception("download fail");
                }
                return file;
            }
        }).then(new DonePipe<File, File, Throwable, Void>() {
            @Override
            public Promise<File, Throwable, Void> pipeDone(File result) {
                Promise<File, Throwable, Void> promise;
                if (updateType.equals("bundle")) {
                    // A full bundle is wrapped in an already-resolved promise so both branches
                    // hand the unzip stage the same promise shape.
                    DeferredObject<File, Throwable, Void> def = new DeferredObject<>();
                    promise = def.resolve(result);

                } else {
                    Log.i(TAG, "merge patch:" + result);
                    File base = null;
                    // The diff base is the zip of the current downloaded version when it is still
                    // on disk; otherwise the packaged main.zip is used.
                    if (updateType.equals("patch")) {
                        JSONObject info = getUpdateInfo();
                        if (info != null) {
                            String ver = info.getString(PARAM_CURRENT_BUNDLE_VER);
                            if (AppUtils.isNotEmpty(ver)) {
                                File file = new File(bundleDir(), ver + ".zip");
                                if (file.exists()) {
                                    base = file;
                                }
                            }
                        }
                    }
                    if (base == null) {
                        // getMainBundlePath returns null if copying the asset fails.
                        base = getMainBundlePath();
                    }
                    if (base == null) {
                        DeferredObject<File, Throwable, Void> def = new DeferredObject<>();
                        promise = def.reject(new Exception("get main bundle fail"));
                    } else {
                        File target = new File(bundleDir(), version + ".zip");
                        promise = merge(base, target, result);
                    }
                }
                return promise;
            }
        }).then(new DonePipe<File, String, Throwable, Void>() {
            @Override
            public Promise<String, Throwable, Void> pipeDone(File result) {
                File zipFile = result;
                // Extracts into wxupdate/<version>, the directory bundleIsValid checks for.
                File dstDir = new File(bundleDir(), version);
                String targetPath = dstDir.getPath();
                Log.i(TAG, "unzip: " + zipFile + " to: " + targetPath);
                return unzip(zipFile.getPath(), targetPath);
            }
        }).done(new DoneCallback<String>() {
            @Override
            public void onDone(String result) {
                Log.i(TAG, "update finish bundle path: " + result);
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable reject) {
                Log.e(TAG, "update fail:" + reject.getMessage());
            }
        });
    }

    /**
     * lastBundleVersion is taken from bundleVersion(), which reads the stored record, so it holds
     * the version in use before this call. Empty versions are ignored.
     */
    public void setNeedUpdate(String bundleVersion) {
        if (AppUtils.isNotEmpty(bundleVersion)) {
            JSONObject updateInfo = getUpdateInfo();
            updateInfo = updateInfo != null ? updateInfo : new JSONObject();

            updateInfo.put(PARAM_CURRENT_BUNDLE_VER, bundleVersion);
            updateInfo.put(PARAM_LAST_BUNDLE_VER, bundleVersion());
            updateInfo.put(PARAM_IS_FIRST_LOAD_OK, false);
            updateInfo.put(PARAM_IS_FIRST_TIME, true);
            updateInfo.put(PARAM_BUILD_VERSION, currentBuildVersion());

            setUpdateInfo(updateInfo);
        }
    }

    /**
     * Expects a stored record, as written by setNeedUpdate; marking it confirmed makes later
     * bundleURL calls keep this version. Then files for other versions are deleted.
     */
    public void setUpdateSuccess() {
        JSONObject updateInfo = getUpdateInfo();
        updateInfo.put(PARAM_IS_FIRST_LOAD_OK, true);
        updateInfo.put(PARAM_IS_FIRST_TIME, false);
        setUpdateInfo(updateInfo);
        // 清理本地无效的文件
        clearInvalidFiles();
    }

    /**
     * loadBundleInfo goes through bundleURL, which consumes the first-time flag right away and
     * switches to the new version if its directory exists.
     */
    public void reloadBundle(String bundleVersion) {
        if (AppUtils.isNotEmpty(bundleVersion)) {
            setNeedUpdate(bundleVersion);
            loadBundleInfo();
        }
    }

    public void cancelUpdate() {
        HttpProxy.getInstance().cancelCalls(TAG_DOWNLOAD);
    }

    //----------------- private method ---------------

    private JSONObject getUpdateInfo() {
        SharedPreferences sp = AppUtils.getContext().getSharedPreferences(HOT_UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_UPDATE_INFO, null);
        // Null when no record is stored, which bundleURL treats as "use the packaged bundle".
        JSONObject data = null;
        if (json != null) {
            data = JSON.parseObject(json);
        }
        return data;
    }

    /**
     * apply() writes to disk asynchronously, but later reads in this process already see the
     * change, which the read-modify-write steps in bundleURL depend on.
     */
    private void setUpdateInfo(JSONObject updateInfo) {
        SharedPreferences sp = AppUtils.getContext().getSharedPreferences(HOT_UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (updateInfo == null) {
            edit.remove(KEY_UPDATE_INFO);
        } else {
            edit.putString(KEY_UPDATE_INFO, updateInfo.toJSONString());
        }
        edit.apply();
    }

    /**
     * Fills mEntryURL, mMediaDir and mBundleVerInInfo from the info.json of whichever bundle
     * bundleURL selects.
     */
    private void loadBundleInfo() {
        Uri rootURL = bundleURL();
        File infoFile = new File(rootURL.getPath(), "info.json");
        FileInputStream in = null;
        try {
            String content;
            if (isMainBundle(rootURL)) {
                // For the packaged bundle the path is /android_asset/main/info.json, and stripping
                // the prefix gives main/info.json for the asset loader.
                String assetPath = infoFile.getPath().substring(MAIN_BUNDLE_PREFIX.length());
                content = WXFileUtils.loadAsset(assetPath, AppUtils.getContext());
            } else {
                in = new FileInputStream(infoFile);
                byte[] data = readBytes(in);
                content = new String(data, "UTF-8");
            }

            JSONObject infoDict = JSON.parseObject(content);
            String entryFile = infoDict.getString("entry");
            // Returning here skips the event post below, and the previous entry URL and media dir
            // stay as they were.
            if (entryFile == null) {
                Log.e(TAG, "not entry in info.json:" + content);
                return;
            }

            mBundleVerInInfo = infoDict.getString("bundleVer");

            if (isMainBundle(rootURL)) {
                // The packaged entry becomes a path relative to main/, without the asset prefix.
                String realPath = rootURL.getPath().substring(MAIN_BUNDLE_PREFIX.length());
                mEntryURL = Uri.fromFile(new File(realPath, entryFile));
            } else {
                mEntryURL = rootURL.buildUpon().appendPath(entryFile).build();
            }

            // The media dir keeps the root's full path, e.g. /android_asset/main/media for the
            // packaged bundle.
            mMediaDir = rootURL.buildUpon().appendPath("media").build().getPath();

            Log.i(TAG, "---entryURL:" + mEntryURL);
            Log.i(TAG, "---meidaDir:" + mMediaDir);

        } catch (Exception exception) {
            Log.e(TAG, "---Get info.json fail");
            exception.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Posted after a successful read and also after a caught exception, but not when "entry"
        // is missing.
        org.greenrobot.eventbus.EventBus.getDefault().post(new BundleLoadedEvent());
    }

    private boolean isMainBundle(Uri rootURL) {
        return rootURL.getPath().startsWith(MAIN_BUNDLE_PREFIX);
    }

    private byte[] readBytes(FileInputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads until EOF in 1024-byte chunks and returns everything as one array.
        while ((length = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, length);
        }
        bos.close();
        return bos.toByteArray();
    }

    static {
        // Runs when the class initializes, so a missing native library fails any first use of
        // HotUpdate.
        System.loadLibrary("bspatch");
    }
    /**
     * Native merge of a base file and a patch into a new file; merge treats a negative result as
     * failure.
     */
    public native int mergePatch(String oldApk,String newApk,String patch);

    private int currentBuildVersion() {
        int retBuild;
        // The version code is read from AppInfo once and then reused.
        if (mCurrentVersionCode > 0) {
            retBuild = mCurrentVersionCode;
        } else {
            mCurrentVersionCode = AppInfo.getVersionCode();
            retBuild = mCurrentVersionCode;
        }
        return retBuild;
    }

    private File bundleDir() {
        // getDir creates the directory if needed, so callers can write into it right away.
        return AppUtils.getContext().getDir("wxupdate", Context.MODE_PRIVATE);
    }

    /**
     * 清除不需要的wxupdate下的内容
     */
    private void clearInvalidFiles() {
        // Keeps entries whose names start with the current version: with "1.2.0", the 1.2.0
        // directory and 1.2.0.zip stay, while 1.1.0.zip and 1.1.0 are deleted. The deletion runs
        // later on TaskQueue.
        String bundleVersion = bundleVersion();
        File dir = bundleDir();
        File[] files = dir.listFiles();
        if (files != null) {
            final List<File> staleFiles = new ArrayList<>(files.length);
            for (File file : files) {
                if (file != null) {
                    String name = file.getName();
                    if (!name.startsWith(bundleVersion)) {
                        staleFiles.add(file);
                    }
                }
            }

            if (staleFiles.size() > 0) {
                ObservableTask deleteTask = new ObservableTask() {
                    @Override
                    public void run() {
                        super.run();
                        deleteFiles(staleFiles.toArray());
                        finish();
                    }
                };
                TaskQueue.getInstance().enqueue(deleteTask);
            }
        }
    }

    /**
     * Empties directories before deleting them, since File.delete fails on a non-empty directory.
     */
    private void deleteFiles(Object[] files) {
        for (Object obj : files) {
            File file = (File) obj;
            if (file.isDirectory()) {
                deleteFiles(file.listFiles());
            }
            file.delete();
        }
    }

    /**
     * A bundle counts as valid when its version directory exists; its contents are not checked.
     */
    private boolean bundleIsValid(String bundleVersion) {
        File root = bundleDir();
        File bundleDir = new File(root, bundleVersion);
        return bundleDir.exists() && bundleDir.isDirectory();
    }

    /**
     * Registers this instance for progress on the URL and streams the body into the file 8 KiB at
     * a time, emitting after each read so memory stays bounded. The finally block closes both
     * streams and unregisters the callback on every path.
     */
    private File download(String url, File file) {
        BufferedSource source = null;
        BufferedSink sink = null;
        File result;
        try {
            HttpProxy.getInstance().addProgressCallback(url, this);
            Response response = HttpProxy.getInstance().getSync(url, null, TAG_DOWNLOAD);
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                body.contentLength();
                source = body.source();
                sink = Okio.buffer(Okio.sink(file));
                Buffer sinkBuffer = sink.buffer();
                long totalBytesRead = 0L;
                for (long bytesRead; (bytesRead = source.read(sinkBuffer, 8192)) != -1; ) {
                    sink.emit();
                    totalBytesRead += bytesRead;
                }
                sink.flush();
                result = file;
            } else {
                result = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            Util.closeQuietly(sink);
            Util.closeQuietly(source);
            HttpProxy.getInstance().removeProgressCallback(url);
        }
        return result;
    }
    /**
     * Runs the native merge on the deferred manager and resolves to outputFile, or rejects when
     * mergePatch returns a negative value.
     */
    private Promise<File,Throwable,Void> merge(final File basePackage,final File outputFile,final File patchFile){
        return mDeferredMgr.when(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return mergeFiles();
            }

            public File mergeFiles() throws Exception {
                String  oldApk = basePackage.getPath();
                String  newApk = outputFile.getPath();
                String  patch  = patchFile.getPath();
                int ret = mergePatch(oldApk,newApk,patch);
                if(ret < 0){
                    throw new Exception("merge fail");
                }
                return outputFile;
            }
        });
    }

    /**
     * Copies the asset main/main.zip into the files dir once and reuses that copy afterwards. If
     * copying throws an IOException it returns null, which the update chain turns into a
     * rejection.
     */
    private File getMainBundlePath(){
        final Context context = AppUtils.getContext();
        File file = context.getFileStreamPath(MAIN_BUNDLE_NAME);
        if(!file.exists()){
            try (InputStream in = context.getAssets().open("main/" + MAIN_BUNDLE_NAME);
                 FileOutputStream out = context.openFileOutput(MAIN_BUNDLE_NAME, Context.MODE_PRIVATE)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0){
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }
    /**
     * Extracts the whole zip, reporting unzip progress as 0/1 before and 1/1 after. A ZipException
     * is logged and rethrown as a generic exception, which rejects the promise.
     */
    private Promise<String,Throwable,Void> unzip(final String zipFile,final String targetPath){
        return mDeferredMgr.when(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return unzipFiles();
            }

            public String unzipFiles() throws Exception {
                try {
                    updateUnzipProgress(0,1);
                    ZipFile zipFileEx = new ZipFile(zipFile);
                    zipFileEx.setPassword("<ZIP_PASSWORD>");
                    zipFileEx.extractAll(targetPath);
                    updateUnzipProgress(1,1);
                    return targetPath;
                } catch (ZipException zipException) {
                    zipException.printStackTrace();
                }
                throw new Exception("unzip fail");
            }
        });
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops progress callbacks.
     */
    public void setProgressListener(ProgressListener l) {
        mProgressListener = l;
    }

    private void updateUnzipProgress(long progress, long total) {
        if (mProgressListener != null) {
            mProgressListener.onUnzipProgress(progress, total);
        }
    }

    @Override
    public void onProgress(long progress, long total) {
        // Reports with a total of Long.MAX_VALUE are skipped; otherwise 512 of 2048 bytes logs
        // 0.25 and is passed to the listener.
        if (total != Long.MAX_VALUE) {
            Log.i(TAG, "---download progress:" + (progress * 1.0) / total);
            if (mProgressListener != null) {
                mProgressListener.onDownloadProgress(progress, total);
            }
        }
    }

    @Override
    public float getGranualityPercentage() {
        return 1f;
    }

}
