package com.pritaren.galileo.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritaren.galileo.common.AppUtils;

/**
 * The app's own identity as the servers see it: id, version and channel.
 */
public class AppConfig {

    public static String getAppId() {
        return AppUtils.getContext().getPackageName();
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : null;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    /**
     * The distribution channel, from the UMENG_CHANNEL meta-data of the manifest.
     */
    public static String getChannel() {
        return AppUtils.getMetaData("UMENG_CHANNEL");
    }

    private static PackageInfo packageInfo() {
        Context context = AppUtils.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
