/*
 * Installs a game from a downloaded file: APKs go straight to a minimum-SDK check and the system
 * installer, while local .zip packages are unpacked on a background task first. installGame asks
 * for storage permission when a WeexActivity instance exists, then UnzipTask either reuses an
 * earlier unzip recorded in preferences or extracts the archive, posting InstallProgress events
 * through EventBus. Extraction puts the apk next to the archive and obb files in a per-game
 * folder. Other files are written only where a mapping read from an entry named "0" places them.
 * The list of written files is saved under the archive name so a later call can skip extraction.
 */
package com.pritaren.galileo.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.media.AndroidVersion;
import com.pritaren.galileo.media.AppInfo;
import com.pritaren.galileo.media.ConfigReader;
import com.pritaren.galileo.media.DeviceInfo;
import com.pritaren.galileo.media.PathUtil;
import com.pritaren.galileo.media.PrefsUtil;
import com.pritaren.game.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InstallUtil {

    public static void checkVersionAndInstall(final Uri uri) {
        // minSdkVersion is read on an io thread and handled on the main thread because the result
        // may show a dialog; with no activity instance nothing is shown.
        AppInfo.getMinSdkVersion(uri.getPath()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Integer>() {
            @Override
            public void accept(Integer minSdkVersion) {
                // For example, an app needing 21 on a device at 19 gets the dialog instead of the
                // installer.
                if (Build.VERSION.SDK_INT >= minSdkVersion) {
                    startInstall(uri);
                } else if (WeexActivity.getInstance() != null) {
                    new android.support.v7.app.AlertDialog.Builder(WeexActivity.getInstance(), R.style.AppTheme_Alert).setTitle("安装提示").setMessage("您的手机版本过低，该游戏仅支持Android " + AndroidVersion.getVersionName(minSdkVersion) + "以上版本").setPositiveButton("确定", null).show();
                }
            }
        });
    }

    private static void startInstall(Uri uri) {
        Intent intentInstall = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(AppUtils.getContext(), "com.pritaren.game.provider", new File(uri.getPath()));
            intentInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intentInstall.setDataAndType(uri, "application/vnd.android.package-archive");
            intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // This extra is added only on devices that DeviceInfo reports as Huawei.
        if (DeviceInfo.isHuawei()) {
            intentInstall.putExtra("caller_package", "com.huawei.appmarket");
        }
        AppUtils.getContext().startActivity(intentInstall);
    }

    public static void installGame(final Uri uri, final String gameName) {
        // Only local file URIs whose last segment ends in .zip take the unzip path; content URIs
        // and everything else are treated as an apk directly.
        if (!"file".equals(uri.getScheme()) || uri.getLastPathSegment() == null || !uri.getLastPathSegment().endsWith(".zip")) {
            checkVersionAndInstall(uri);
            return;
        }
        // Without an activity no permission can be requested, so extraction starts directly.
        if (WeexActivity.getInstance() == null) {
            new UnzipTask(uri, gameName).execute();
        } else {
            new com.tbruyelle.rxpermissions2.RxPermissions(WeexActivity.getInstance()).requestEach(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).subscribe(new io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>() {
                @Override
                public void accept(com.tbruyelle.rxpermissions2.Permission permissionResult) {
                    if (permissionResult.granted) {
                        new UnzipTask(uri, gameName).execute();

                    } else if (permissionResult.shouldShowRequestPermissionRationale) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(WeexActivity.getInstance(), R.style.AppTheme_Alert);
                        builder.setTitle("权限申请");
                        builder.setMessage("「蓝鲸乐园」需要存储权限才能帮您安装游戏，请分配给「蓝鲸乐园」相关权限");
                        builder.setPositiveButton("分配", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs installGame again, which repeats the permission request.
                                installGame(uri, gameName);
                            }
                        });
                        builder.setNegativeButton("拒绝", null);
                        builder.show();
                    } else {
                        Log.e("installGame", "权限被拒绝，并且不再让我们访问 ");
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(WeexActivity.getInstance(), R.style.AppTheme_Alert);
                        builder.setTitle("权限申请");
                        builder.setMessage("「蓝鲸乐园」需要存储权限才能帮您安装游戏，是否进入设置页面进行设置？");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The permission was permanently denied, so the user is sent to
                                // this app's details screen in system settings.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", WeexActivity.getInstance().getPackageName(), null));
                                WeexActivity.getInstance().startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("否", null);
                        builder.show();
                    }
                }
            });
        }
    }

    /**
     * Progress is published as a Float fraction of the archive size; the result is the apk URI, or
     * null when there is nothing to install.
     */
    static class UnzipTask extends AsyncTask<Object, Float, Uri> {

        private final File file;
        private final String outputName;
        private final long totalSize;
        private long doneBytes;
        private long lastUpdate;
        private final InstallProgress progressState;

        public UnzipTask(Uri uri, String name) {
            file = new File(uri.getPath());
            // Progress counts compressed bytes, so against this archive length the fraction
            // approaches 1 by the end.
            totalSize = file.length();
            outputName = name;
            progressState = new InstallProgress(outputName);
        }

        @Override
        protected void onPreExecute() {
            org.greenrobot.eventbus.EventBus.getDefault().post(progressState);
        }

        @Override
        protected Uri doInBackground(Object... params) {
            Uri apk = findUnzippedApk(file);
            if (apk == null) {
                apk = unzipFile(file, outputName, this);
            }
            return apk;
        }

        /**
         * Called on the background thread from unzipFile and writeEntry. It publishes at most once
         * per second, e.g. 25 MB done of a 50 MB archive posts 0.5. Float division by a zero
         * totalSize gives Infinity or NaN, not an exception.
         */
        public void addProgress(long bytes) {
            doneBytes += bytes;
            long now = System.currentTimeMillis();
            if (now - lastUpdate > 1000) {
                lastUpdate = now;
                publishProgress((float) doneBytes / totalSize);
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            // The same InstallProgress object is reposted each time, so subscribers see shared
            // mutable state.
            progressState.progress = values[0];
            org.greenrobot.eventbus.EventBus.getDefault().post(progressState);
        }

        @Override
        protected void onPostExecute(Uri apk) {
            // Marked finished with progress 1 even when extraction produced no apk.
            progressState.finished = true;
            progressState.progress = 1f;
            org.greenrobot.eventbus.EventBus.getDefault().post(progressState);
            if (apk != null) {
                checkVersionAndInstall(apk);
            }
        }
    }

    public static class InstallProgress {
        public final String taskName;
        public float progress;
        public boolean finished = false;

        public InstallProgress(String taskName) {
            this.taskName = taskName;
            this.progress = 0f;
        }
    }

    // An exact file entry wins; otherwise the longest matching directory prefix is used.
    private static File resolveTargetFile(Map<String, String> targets, String name) {
        // For example, with keys "res/" and "res/img/" the name "res/img/a.png" resolves to the
        // "res/img/" folder plus "a.png". An exact key keeps only the file name under its folder.
        // An exact match returns as soon as it is reached, even if a directory key was seen first.
        String key = null;
        for (String prefix : targets.keySet()) {
            boolean dir = prefix.endsWith("/");
            if (dir) {
                if (!name.startsWith(prefix)) {
                    continue;
                }
                // On equal lengths the later prefix replaces the earlier, and map iteration order
                // decides which that is.
                if (key != null && key.length() > prefix.length()) {
                    continue;
                }
            } else {
                if (!prefix.equals(name)) {
                    continue;
                }
                return new File(targets.get(prefix), PathUtil.getFileName(name));
            }
            key = prefix;
        }
        if (key != null) {
            File base = new File(targets.get(key));
            File target = new File(base, name.substring(key.length()));
            // A name that climbs out of the folder, such as one containing "../", gives null, and
            // unzipFile then falls back to its extension rules.
            return isInsideFolder(base, target) ? target : null;
        }
        return null;
    }

    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator stops "/data/game" from matching "/data/game2/x".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            // A path that can't be canonicalized counts as outside.
            return false;
        }
    }

    private static Uri unzipFile(File apkFile, String gameName, UnzipTask progress) {
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        Uri resultUri = null;

        // Every file written, in order; used both to delete files on failure and to build the
        // unzip record.
        List<File> results = new ArrayList<>(3);
        // Empty until entry "0" is read, so only entries after it in the archive can be mapped by
        // it.
        Map<String, String> configMap = new HashMap<>(0);
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(apkFile);
            Log.e("Unzip", "start");
            Iterator iterator = zipFile.getFileHeaders().iterator();
            while (iterator.hasNext()) {
                net.lingala.zip4j.model.FileHeader entry = (net.lingala.zip4j.model.FileHeader) iterator.next();
                inputStream = null;
                bufferedOutputStream = null;
                // Compressed-to-uncompressed ratio; writeEntry scales the uncompressed bytes it
                // reads by it so progress counts compressed bytes. E.g. 1000 over 4000 gives 0.25,
                // so a 4096-byte read adds 1024.
                float rate = ((float) entry.getCompressedSize() / entry.getUncompressedSize());
                String entryName = entry.getFileName();
                if (!(entryName.endsWith("/"))) {
                    // Checked against the whole entry name, so only top-level names starting with
                    // "." or "__" are skipped; their size still counts toward progress.
                    if (entryName.startsWith(".") || entryName.startsWith("__")) {
                        progress.addProgress(entry.getCompressedSize());
                        continue;
                    }
                    String fileName = PathUtil.getFileName(entryName);
                    File targetFile = resolveTargetFile(configMap, entryName);
                    if (targetFile == null) {
                        if (fileName.endsWith(".apk")) {
                            long time = System.currentTimeMillis();
                            // The timestamp makes each extracted apk name unique; if the archive
                            // holds several apks, the last one becomes the result.
                            targetFile = new File(apkFile.getParent(), gameName + "." + time + ".apk");
                            resultUri = Uri.fromFile(targetFile);
                        } else if (fileName.endsWith(".obb")) {
                            File obbFolder = AppUtils.getContext().getObbDir();
                            if (obbFolder == null) {
                                progress.addProgress(entry.getCompressedSize());
                                continue;
                            }
                            // The game's obb folder is a sibling of this app's own obb folder,
                            // named after gameName.
                            obbFolder = new File(obbFolder.getParentFile(), gameName);
                            targetFile = new File(obbFolder, fileName);
                        } else if (fileName.equals("0")) {
                            // entry "0" maps entry names to target folders for the following entries
                            long time = System.currentTimeMillis();
                            targetFile = new File(apkFile.getParent(), gameName + "." + time + ".config");
                            // Recorded like any other output, so it is deleted on failure and
                            // checked by findUnzippedApk.
                            results.add(targetFile);

                            inputStream = zipFile.getInputStream(entry);
                            bufferedOutputStream = writeEntry(inputStream, targetFile, rate, progress);
                            // Closed before reading so ConfigReader sees the complete file on
                            // disk.
                            closeStreams(inputStream, bufferedOutputStream);

                            // Replaces the previous mapping, so a later "0" entry would override
                            // an earlier one.
                            configMap = ConfigReader.readKeyValues(targetFile);
                            continue;
                        } else {
                            // Entries that match no mapping and are neither apk nor obb are
                            // skipped but still count toward progress.
                            progress.addProgress(entry.getCompressedSize());
                            continue;
                        }
                    }

                    results.add(targetFile);
                    inputStream = zipFile.getInputStream(entry);
                    bufferedOutputStream = writeEntry(inputStream, targetFile, rate, progress);
                    closeStreams(inputStream, bufferedOutputStream);
                }
            }
        } catch (Exception e) {
            // Files written so far are removed and no URI is returned, so nothing gets installed.
            deleteFiles(results);
            resultUri = null;
            Log.e("Unzip", gameName, e);
        } finally {
            try {
                // Closes the entry that was open when an exception interrupted the loop.
                closeStreams(inputStream, bufferedOutputStream);
            } catch (IOException e) {
                Log.e("Unzip", gameName, e);
            }
        }
        // Saved even after a failure; those files were deleted, so findUnzippedApk rejects the
        // record and extraction runs again next time.
        saveUnzipRecord(apkFile, results);
        return resultUri;
    }

    /**
     * Creates missing parent folders and returns the still-open output stream for the caller to
     * close; on an IOException it closes the output itself and rethrows, leaving the input to the
     * caller.
     */
    private static BufferedOutputStream writeEntry(InputStream inputStream, File targetFile, float rate, UnzipTask progressCallback) throws IOException {
        byte[] buff = new byte[4096];
        File targetFolder = new File(targetFile.getParent());
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, buff.length);
        int readLength;
        try {
            while ((readLength = inputStream.read(buff, 0, buff.length)) != -1) {
                bufferedOutputStream.write(buff, 0, readLength);
                progressCallback.addProgress((long) (readLength * rate));
            }
            bufferedOutputStream.flush();
        } catch (IOException e) {
            bufferedOutputStream.close();
            throw e;
        }
        return bufferedOutputStream;
    }

    private static void closeStreams(InputStream inputStream, OutputStream outputStream) throws IOException {
        if (inputStream != null) {
            if (inputStream instanceof net.lingala.zip4j.io.ZipInputStream) {
                ((net.lingala.zip4j.io.ZipInputStream) inputStream).close(true);
            } else {
                inputStream.close();
            }
        }
        if (outputStream != null) {
            outputStream.close();
        }
    }

    private static void saveUnzipRecord(File apk, List<File> files) {
        StringBuilder sb = new StringBuilder();
        for (File file : files) {
            sb.append(file.getAbsolutePath());
            sb.append(",");
        }
        // One record per archive file name, holding each written path followed by a comma.
        PrefsUtil.putString("unzip_record-" + apk.getName(), sb.toString());
    }

    // Returns the apk of an earlier unzip only if every recorded file still exists.
    private static Uri findUnzippedApk(File apk) {
        // A missing record gives "", which splits into one empty path; new File("").isFile() is
        // false, so null is returned. The trailing comma yields no extra element, e.g.
        // "/a/g.config,/a/g.1.apk," gives two paths.
        String[] paths = PrefsUtil.getString("unzip_record-" + apk.getName(), "").split(",");
        if (paths.length > 0) {
            Uri uri = null;
            for (String path : paths) {
                File file = new File(path);
                if (!file.isFile()) {
                    return null;
                }
                if (path.endsWith(".apk")) {
                    uri = Uri.fromFile(file);
                }
            }
            // Null when every recorded file exists but none ends in .apk.
            return uri;
        }
        return null;
    }

    private static void deleteFiles(List<File> files) {
        for (File file : files) {
            if (file != null && file.exists()) {
                // The delete result is ignored.
                file.delete();
            }
        }
    }

}
