package com.pritaren.galileo.common;

import android.net.Uri;

import io.realm.v;

import java.io.File;

public class DownloadTask extends v implements io.realm.d_2 {

    public boolean verified;
    private String url;
    private String packageName;
    private String version;
    private String appName;
    private String appIcon;
    private String hashType;
    private String hash;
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
    private String taskId;
    private String errorString;
    private String realmId;
    private String extra;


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

    public com.alibaba.a.e toMap() {
        com.alibaba.a.e mp = new com.alibaba.a.e();
        mp.a("nextVersion", this.readVersion());
        mp.a("nextVersionCode", this.readVersionCode());
        mp.a("taskID", this.readTaskId());
        mp.a("speed", this.readSpeed());
        mp.a("readBytes",this.readBytes());
        mp.a("totalBytes",this.readTotalBytes());
        mp.a("taskState",this.z());
        mp.a("errorString",this.readErrorString());
        mp.a("packageName",this.readPackageName());
        mp.a("appName", this.readAppName());
        mp.a("appIcon", this.readAppIcon());
        mp.a("url", this.readUrl());
        mp.a("_id", this.readRealmId());
        return mp;
    }

    @Override
    public String A() {
        return appName;
    }

    @Override
    public String B() {
        return appIcon;
    }

    @Override
    public String C() {
        return taskId;
    }

    @Override
    public boolean D() {
        return verified;
    }

    @Override
    public int E() {
        return downloadId;
    }

    @Override
    public String F() {
        return hashType;
    }

    @Override
    public String G() {
        return hash;
    }

    @Override
    public boolean H() {
        return autoResume;
    }

    @Override
    public String I() {
        return errorString;
    }

    @Override
    public String J() {
        return realmId;
    }

    @Override
    public String K() {
        return extra;
    }

    @Override
    public void a(int versionCode1) {
        versionCode = versionCode1;
    }

    @Override
    public void a(boolean verified1) {
        verified = verified1;
    }

    @Override
    public void b(int speed1) {
        speed = speed1;
    }

    @Override
    public void b(long readBytes1) {
        readBytes = readBytes1;
    }

    @Override
    public void b(boolean autoResume1) {
        autoResume = autoResume1;
    }

    @Override
    public void c(int downloadId1) {
        downloadId = downloadId1;
    }

    @Override
    public void c(long totalBytes1) {
        totalBytes = totalBytes1;
    }

    @Override
    public void e(String url1) {
        url = url1;
    }

    @Override
    public void f(String packageName1) {
        packageName = packageName1;
    }

    @Override
    public void g(String version1) {
        version = version1;
    }

    @Override
    public void h(String status1) {
        status = status1;
    }

    @Override
    public void i(String appName1) {
        appName = appName1;
    }

    @Override
    public void j(String appIcon1) {
        appIcon = appIcon1;
    }

    @Override
    public void k(String taskId1) {
        taskId = taskId1;
    }

    @Override
    public void l(String hashType1) {
        hashType = hashType1;
    }

    @Override
    public void m(String hash1) {
        hash = hash1;
    }

    @Override
    public void n(String errorString1) {
        errorString = errorString1;
    }

    @Override
    public void o(String realmId1) {
        realmId = realmId1;
    }

    @Override
    public void p(String extra1) {
        extra = extra1;
    }



    @Override
    public String s() {
        return url;
    }

    @Override
    public String t() {
        return packageName;
    }

    @Override
    public String u() {
        return version;
    }

    @Override
    public int v() {
        return versionCode;
    }

    @Override
    public int w() {
        return speed;
    }

    @Override
    public long x() {
        return readBytes;
    }

    @Override
    public long y() {
        return totalBytes;
    }

    @Override
    public String z() {
        return status;
    }

}
