package com.pritaren.galileo.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.config.AppConfig;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Facts about this app and the packages on the device.
 */
public class AppInfo {

    public static String getChannel() {
        return AppConfig.getChannel();
    }

    public static String getAppVersion() {
        return AppConfig.getVersionName();
    }

    public static String getVersionName() {
        return AppConfig.getVersionName();
    }

    public static int getVersionCode() {
        return AppConfig.getVersionCode();
    }

    public static String getAppName() {
        Context context = AppUtils.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The installed package of that name, or null when it is not installed.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return AppUtils.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The minimum Android version (SDK int) that the APK file asks for, read off the calling thread.
     */
    public static Observable<Integer> getMinSdkVersion(final String apkPath) {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                PackageInfo info = AppUtils.getContext().getPackageManager().getPackageArchiveInfo(apkPath, 0);
                if (info == null) {
                    throw new IllegalArgumentException("not an APK: " + apkPath);
                }
                return info.applicationInfo.minSdkVersion;
            }
        });
    }
}
