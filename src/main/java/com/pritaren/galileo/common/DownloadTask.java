package com.pritaren.galileo.common;

import android.net.Uri;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.io.File;

@RealmClass(name = "DownTask")
public class DownloadTask extends RealmObject {

    public boolean verified;
    private String url;
    @RealmField(name = "mPackageName")
    private String packageName;
    private String version;
    private String appName;
    private String appIcon;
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
    public boolean hidden;


    public DownloadTask() {
        super();
    }

    public DownloadTask(String url, String packageName, String version, int versionCode,
                        HashType hashType, String hash, String realmId ) {
        super();
        this.e(url);
        this.f(packageName);
        this.g(version);
        this.a(versionCode);
        this.o(realmId);
        this.setStatus(TaskStatus.PAUSE);
        this.k(computeTaskId(this.t(), this.u()));
        this.setHashType(hashType == null ? HashType.NONE : hashType);
        this.m(hash);
    }

    public void updateReadBytes(long readBytes) {
        b(readBytes);
    }

    public String readAppName() {
        return A();
    }

    public void setAppName(String appName) {
        i(appName);
    }

    public String readAppIcon() {
        return B();
    }

    public void setAppIcon(String appIcon) {
        j(appIcon);
    }


    /**
     * calculate the id of a download task based on package name and version
     * @return md5 of package name and version
     */
    public static String computeTaskId(String packageName, String version) {
        return AppUtils.getStringMd5(packageName + version);
    }

    public int readSpeed() {
        return w();
    }

    /**
     * get current downloaded bytes
     */
    public long readBytes() {
        return x();
    }

    /**
     * get total size of downloaded file
     */
    public long readTotalBytes() {
        return y();
    }

    public TaskStatus readStatus() {
        return TaskStatus.valueOf(z());
    }

    public void setStatus(TaskStatus status) {
        h(status.toString());
    }

    public HashType readHashType() {
        return HashType.valueOf(F());
    }

    public void setHashType(HashType hashType) {
        l(hashType.toString());
    }

    public String readHash() {
        return G();
    }

    public String readUrl() {
        return s();
    }

    public void setUrl(String url) {
        e(url);
    }

    public String readPackageName() {
        return t();
    }

    public String readVersion() {
        return u();
    }

    public int readVersionCode() {
        return v();
    }

    /**
     * build a cached file name
     */
    public String buildFileName() {
        if (this.s() != null &&
                Uri.parse(this.s()).getLastPathSegment() != null &&
                Uri.parse(this.s()).getLastPathSegment().endsWith(".zip")) {
            return this.C() + ".zip";
        }
        return this.C() + ".apk";
    }

    public String readTaskId() {
        return C();
    }

    // 下载目录
    private static final File downloadDir = new File(AppUtils.getContext().getExternalFilesDir(null), "download");

    /**
     * get the local file path
     */
    public File localFile() {
        return new File(downloadDir, buildFileName());
    }

    public String readErrorString() {
        return I();
    }

    public void setErrorString(String error) {
        n(error);
    }

    public String readRealmId() {
        return J();
    }
    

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

    public com.alibaba.fastjson.JSONObject toMap() {
        com.alibaba.fastjson.JSONObject mp = new com.alibaba.fastjson.JSONObject();
        mp.put("nextVersion", this.readVersion());
        mp.put("nextVersionCode", this.readVersionCode());
        mp.put("taskID", this.readTaskId());
        mp.put("speed", this.readSpeed());
        mp.put("readBytes",this.readBytes());
        mp.put("totalBytes",this.readTotalBytes());
        mp.put("taskState",this.z());
        mp.put("errorString",this.readErrorString());
        mp.put("packageName",this.readPackageName());
        mp.put("appName", this.readAppName());
        mp.put("appIcon", this.readAppIcon());
        mp.put("url", this.readUrl());
        mp.put("_id", this.readRealmId());
        return mp;
    }

    public String A() {
        return appName;
    }

    public String B() {
        return appIcon;
    }

    public String C() {
        return taskId;
    }

    public boolean D() {
        return verified;
    }

    public int E() {
        return downloadId;
    }

    public String F() {
        return hashType;
    }

    public String G() {
        return hash;
    }

    public boolean H() {
        return autoResume;
    }

    public String I() {
        return errorString;
    }

    public String J() {
        return realmId;
    }

    public String K() {
        return extra;
    }

    public void a(int versionCode1) {
        versionCode = versionCode1;
    }

    public void a(boolean verified1) {
        verified = verified1;
    }

    public void b(int speed1) {
        speed = speed1;
    }

    public void b(long readBytes1) {
        readBytes = readBytes1;
    }

    public void b(boolean autoResume1) {
        autoResume = autoResume1;
    }

    public void c(int downloadId1) {
        downloadId = downloadId1;
    }

    public void c(long totalBytes1) {
        totalBytes = totalBytes1;
    }

    public void e(String url1) {
        url = url1;
    }

    public void f(String packageName1) {
        packageName = packageName1;
    }

    public void g(String version1) {
        version = version1;
    }

    public void h(String status1) {
        status = status1;
    }

    public void i(String appName1) {
        appName = appName1;
    }

    public void j(String appIcon1) {
        appIcon = appIcon1;
    }

    public void k(String taskId1) {
        taskId = taskId1;
    }

    public void l(String hashType1) {
        hashType = hashType1;
    }

    public void m(String hash1) {
        hash = hash1;
    }

    public void n(String errorString1) {
        errorString = errorString1;
    }

    public void o(String realmId1) {
        realmId = realmId1;
    }

    public void p(String extra1) {
        extra = extra1;
    }



    public String s() {
        return url;
    }

    public String t() {
        return packageName;
    }

    public String u() {
        return version;
    }

    public int v() {
        return versionCode;
    }

    public int w() {
        return speed;
    }

    public long x() {
        return readBytes;
    }

    public long y() {
        return totalBytes;
    }

    public String z() {
        return status;
    }

}
