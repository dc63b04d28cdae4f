package com.pritaren.galileo.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;

import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.config.AppConfig;

import org.xmlpull.v1.XmlPullParser;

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
                // read off the APK's own manifest: the package parser refuses an APK that needs a newer Android
                AssetManager assets = AssetManager.class.newInstance();
                int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apkPath);
                if (cookie == 0) {
                    throw new IllegalArgumentException("not an APK: " + apkPath);
                }
                XmlResourceParser manifest = assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
                while (manifest.next() != XmlPullParser.END_DOCUMENT) {
                    if (manifest.getEventType() == XmlPullParser.START_TAG && "uses-sdk".equals(manifest.getName())) {
                        return manifest.getAttributeIntValue("http://schemas.android.com/apk/res/android", "minSdkVersion", 1);
                    }
                }
                return 1;
            }
        });
    }
}
