/*
 * Models one app as a Realm-stored record. Its name, package, version and icon are persisted,
 * while the record id and the update details (next version, download url, size) are marked @Ignore
 * and live only in memory. Two methods turn it into a JSONObject: a short form with snake_case
 * keys for identifying the installed version, and a full form with camelCase keys that skips
 * optional fields left unset.
 */
package com.pritaren.galileo.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.RealmField;

public class AppInfo extends RealmObject {
    /**
     * Not persisted by Realm; it only reaches output through toJson as "_id".
     */
    @Ignore
    private String recordId;

    private String appName;
    /**
     * Realm stores this field in a column named "mPackageName", so renaming the Java field does
     * not change the stored column, but changing this name does.
     */
    @RealmField(name = "mPackageName")
    private String packageName;
    private String version;
    private int versionCode;
    private String appIcon;

    @Ignore
    private String nextVersion;
    @Ignore
    private int nextVersionCode;
    @Ignore
    private String url;
    @Ignore
    private long size;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getNextVersion() {
        return nextVersion;
    }

    public void setNextVersion(String nextVersion) {
        this.nextVersion = nextVersion;
    }

    public int getNextVersionCode() {
        return nextVersionCode;
    }

    public void setNextVersionCode(int nextVersionCode) {
        this.nextVersionCode = nextVersionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Carries only package name, version name and version code; app name, icon and the update
     * fields are left out.
     */
    public JSONObject toBasicJson() {
        JSONObject json = new JSONObject();
        json.put("pkg_name", getPackageName());
        json.put("version", getVersion());
        json.put("version_code", getVersionCode());

        return json;
    }

    /**
     * The four identity keys are always put; the optional ones are put only when set, with null
     * meaning unset for strings and 0 for numbers. So a size of 0 or a nextVersionCode of 0 is
     * omitted just like a missing value.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        json.put("appName", getAppName());
        json.put("packageName", getPackageName());
        json.put("version", getVersion());
        json.put("versionCode", getVersionCode());

        if (getAppIcon() != null) json.put("appIcon", getAppIcon());

        if (getNextVersion() != null) json.put("nextVersion", getNextVersion());
        if (getNextVersionCode() != 0) json.put("nextVersionCode", getNextVersionCode());
        if (getUrl() != null) json.put("url", getUrl());
        if (getSize() != 0) json.put("size", getSize());

        // isEmpty treats both null and "" as absent, so an empty record id never produces an "_id"
        // key.
        if (!TextUtils.isEmpty(getRecordId())) json.put("_id", getRecordId());

        return json;
    }

}
