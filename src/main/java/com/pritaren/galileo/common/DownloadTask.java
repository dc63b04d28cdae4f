/*
 * Describes one download as a Realm record: URL, package and version, expected hash, progress
 * counters, status and error text. Enum values are stored as their names and converted back on
 * read. The task id is an MD5 of package name plus version and alone decides equality and hash
 * code. That lets the manager match detached and managed copies of the same task. The local file
 * lives in the app's external download directory, named after the id with a .zip or .apk ending.
 */
package com.pritaren.galileo.common;

import android.net.Uri;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.io.File;

@RealmClass(name = "DownTask")
public class DownloadTask extends RealmObject {

    /**
     * Set once the SHA1 check passes in blockComplete; while true, the check is skipped.
     */
    public boolean verified;
    private String url;
    @RealmField(name = "mPackageName")
    private String packageName;
    private String version;
    private String appName;
    private String appIcon;
    /**
     * hashType and status hold enum names as strings; their read and set methods convert with
     * valueOf and toString.
     */
    private String hashType;
    private String hash;
    @RealmField(name = "mVersionCode")
    private int versionCode;
    public int speed;
    public long readBytes;
    public long totalBytes;
    private String status;

    public boolean autoResume;
    public int downloadId;
    /*
     * 任务id，由packageName和version做md5计算而来
     */
    @RealmField(name = "mID")
    private String taskId;
    private String errorString;
    @RealmField(name = "_id")
    private String realmId;
    @RealmField(name = "extras")
    private String extra;
    /**
     * Records with hidden set are left out of the manager's startup load and of clearAll.
     */
    public boolean hidden;


    public DownloadTask() {
        super();
    }

    /**
     * A new task starts in PAUSE with its id derived from package and version. A null hashType is
     * stored as NONE so readHashType can convert it.
     */
    public DownloadTask(String url, String packageName, String version, int versionCode,
                        HashType hashType, String hash, String realmId ) {
        super();
        this.setUrl(url);
        this.setPackageName(packageName);
        this.setVersion(version);
        this.setVersionCode(versionCode);
        this.setRealmId(realmId);
        this.setStatus(TaskStatus.PAUSE);
        this.setTaskId(computeTaskId(this.readPackageName(), this.readVersion()));
        this.setHashType(hashType == null ? HashType.NONE : hashType);
        this.setHash(hash);
    }

    public void updateReadBytes(long readBytes) {
        this.readBytes = readBytes;
    }

    public String readAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String readAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }


    /**
     * calculate the id of a download task based on package name and version
     * @return md5 of package name and version
     */
    public static String computeTaskId(String packageName, String version) {
        // The same package and version always give the same id, which is how addTask finds an
        // existing record.
        return AppUtils.getStringMd5(packageName + version);
    }

    public int readSpeed() {
        return speed;
    }

    /**
     * get current downloaded bytes
     */
    public long readBytes() {
        return readBytes;
    }

    /**
     * get total size of downloaded file
     */
    public long readTotalBytes() {
        return totalBytes;
    }

    public TaskStatus readStatus() {
        // Enum.valueOf throws if status was never set or holds an unknown name, so records built
        // with the no-arg constructor need setStatus first.
        return TaskStatus.valueOf(status);
    }

    public void setStatus(TaskStatus status) {
        this.status = status.toString();
    }

    public HashType readHashType() {
        return HashType.valueOf(hashType);
    }

    public void setHashType(HashType hashType) {
        this.hashType = hashType.toString();
    }

    public String readHash() {
        return hash;
    }

    public String readUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String readPackageName() {
        return packageName;
    }

    public String readVersion() {
        return version;
    }

    public int readVersionCode() {
        return versionCode;
    }

    /**
     * build a cached file name
     */
    public String buildFileName() {
        // Uri.getLastPathSegment ignores any query string, so a URL whose path ends in a.zip
        // followed by ?x=1 still gives the id plus .zip. A null URL or any other ending gives the
        // id plus .apk.
        if (this.readUrl() != null &&
                Uri.parse(this.readUrl()).getLastPathSegment() != null &&
                Uri.parse(this.readUrl()).getLastPathSegment().endsWith(".zip")) {
            return this.readTaskId() + ".zip";
        }
        return this.readTaskId() + ".apk";
    }

    public String readTaskId() {
        return taskId;
    }

    // 下载目录
    private static final File downloadDir = new File(AppUtils.getContext().getExternalFilesDir(null), "download");

    /**
     * get the local file path
     */
    public File localFile() {
        // The directory is resolved once, when the class loads, from the app's external files dir.
        // The file name follows the current URL, so a URL change between a .zip path and another
        // ending changes the file returned.
        return new File(downloadDir, buildFileName());
    }

    public String readErrorString() {
        return errorString;
    }

    public void setErrorString(String error) {
        errorString = error;
    }

    public String readRealmId() {
        return realmId;
    }
    

    /**
     * Equality and hashCode use only the task id, so list lookups treat a detached copy and a
     * managed object with the same package and version as one task.
     */
    @Override
    public boolean equals(Object obj) {
        // two tasks are the same when their task ids match
        return ((DownloadTask) obj).readTaskId().equals(this.readTaskId());
    }

    @Override
    public int hashCode() {
        return readTaskId().hashCode();
    }

    @Override
    public String toString() {
        return "DownTask: " +readTaskId()+" package: "+readPackageName()+" version: "+readVersion()+" versionCode: "+ readVersionCode() + " _id:" + readRealmId();
    }


    /**
     * hash type, support NONE and SHA1 for now
     */
    public enum HashType {
        NONE,
        SHA1
    }

    public enum TaskStatus {
        WAIT,//任务已经提交给FileDownloader
        DOWNLOADING,//任务开始下载
        PAUSE,//任务正在下载时被中止。如果该任务被重启，最后状态变成WAIT或DOWNLOADING。
        FINISHED,//任务下载完成并校验完成。
        FAIL,//任务失败。不论原因
        IDLE,
    }

    /**
     * taskState is the raw stored status name. The hash fields, verified, autoResume, downloadId
     * and extras are not exported.
     */
    public com.alibaba.fastjson.JSONObject toMap() {
        com.alibaba.fastjson.JSONObject mp = new com.alibaba.fastjson.JSONObject();
        mp.put("nextVersion", this.readVersion());
        mp.put("nextVersionCode", this.readVersionCode());
        mp.put("taskID", this.readTaskId());
        mp.put("speed", this.readSpeed());
        mp.put("readBytes",this.readBytes());
        mp.put("totalBytes",this.readTotalBytes());
        mp.put("taskState",this.status);
        mp.put("errorString",this.readErrorString());
        mp.put("packageName",this.readPackageName());
        mp.put("appName", this.readAppName());
        mp.put("appIcon", this.readAppIcon());
        mp.put("url", this.readUrl());
        mp.put("_id", this.readRealmId());
        return mp;
    }

    public boolean readVerified() {
        return verified;
    }

    public int readDownloadId() {
        return downloadId;
    }

    public boolean readAutoResume() {
        return autoResume;
    }

    public String readExtra() {
        return extra;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setRealmId(String realmId) {
        this.realmId = realmId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }



}
