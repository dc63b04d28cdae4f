/*
 * Static helpers built on the application context held in GalileoApplication.appContext, which
 * must be set before any of them is called. They read device and app identity values for request
 * parameters, look up manifest meta-data, launch other apps, hash files and strings as lowercase
 * hex, and work out once per process whether this is a first run, an upgrade or a normal start,
 * using a version code stored in SharedPreferences. buildQueryString and buildCommonParams draw
 * the same eleven values from the getter helpers below; the MAC, IMEI and Android id getters
 * return "NA" instead of null when a value cannot be read.
 */
package com.pritaren.galileo.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pritaren.galileo.GalileoApplication;
import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AppUtils {

    public static Context getContext() {
        return GalileoApplication.appContext;
    }

    /**
     * Created on first use from the main looper, then reused for the rest of the process.
     */
    private static Handler mainHandler;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(getContext().getMainLooper());
        }

        return mainHandler;
    }

    /**
     * Returns null when key is null or the package lookup throws NameNotFoundException; otherwise
     * the string stored under key in the manifest meta-data.
     */
    public static String getMetaData(String key) {
        String value = null;
        try {
            if (key != null) {
                Context context = getContext();

                ApplicationInfo applicationInfo =
                        context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    value = applicationInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Utils", "fail get meta data value for key:" + key);
            e.printStackTrace();

        }

        return value;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return (cs != null && cs.length() > 0);
    }

    /**
     * Never returns null; "\\s" removes spaces, tabs and line breaks, so "Pixel 3 XL" becomes
     * "Pixel3XL".
     */
    public static String removeWhitespace(String str) {
        if (str == null) {
            return "";
        } else {
            return str.replaceAll("\\s", "");
        }
    }

    /**
     * Holds the same keys and values as buildCommonParams, but formats them into one string with
     * the values inserted as they are, without URL encoding; the two lists must be changed
     * together.
     */
    public static String buildQueryString() {
        return String.format("app=%s&v=%s&channel=%s&mac=%s&imei=%s&ai=%s&lang=%s&model=%s&osv=%s&phonetype=android&brand=%s",
                AppConfig.getAppId(),
                AppConfig.getVersionName(),
                AppConfig.getChannel(),
                getMacAddress(),
                getImei(),
                getAndroidId(),
                getLocale(),
                getDeviceModel(),
                Build.VERSION.SDK_INT,
                getDeviceBrand()
        );
    }

    public static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>(10);
        params.put("app", AppConfig.getAppId());
        params.put("v", AppConfig.getVersionName());
        params.put("channel", AppConfig.getChannel());
        params.put("mac", getMacAddress());
        params.put("imei", getImei());
        params.put("ai", getAndroidId());
        params.put("lang", getLocale());
        params.put("model", getDeviceModel());
        params.put("osv", String.valueOf(Build.VERSION.SDK_INT));
        params.put("phonetype", "android");
        params.put("brand", getDeviceBrand());

        return params;
    }

    /**
     * Reads the Wi-Fi MAC only when ACCESS_WIFI_STATE is granted, upper-cases it and strips the
     * colons, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". Any exception along the way, such as
     * missing connection info, is caught and the result falls back to "NA".
     */
    public static String getMacAddress() {
        String macAddress = null;

        try {
            Context context = getContext();
            if (context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                macAddress = wm.getConnectionInfo().getMacAddress().toUpperCase();

                if (isNotEmpty(macAddress)) macAddress = macAddress.replaceAll(":", "");
                else macAddress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (macAddress == null) return NO_DATA;
        return macAddress;
    }

    /**
     * Reads the device id only when READ_PHONE_STATE is granted; an empty id, a missing permission
     * or an exception all give "NA".
     */
    public static String getImei() {
        String imei = null;

        try {
            Context context = getContext();
            if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();

                if (!isNotEmpty(imei)) imei = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (imei == null) return NO_DATA;
        return imei;
    }

    /**
     * Needs no permission check; only a null id is mapped to "NA".
     */
    public static String getAndroidId() {
        String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        if (id == null) return NO_DATA;
        return id;
    }

    /**
     * Locale.toString joins language and country with an underscore, e.g. "en_US".
     */
    public static String getLocale() {
        return getContext().getResources().getConfiguration().locale.toString();
    }

    public static String getDeviceModel() {
        return removeWhitespace(Build.MODEL);
    }

    public static String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    /**
     * Shared fallback for the identifier getters, so query parameters never carry a literal
     * "null".
     */
    private static final String NO_DATA = "NA";

    /**
     * Returns false when the package has no launch intent or when starting it throws. The start
     * goes through WeexActivity.getInstance(), so a missing instance also ends in the catch and
     * yields false.
     */
    public static boolean launchApp(String packageName) {
        PackageManager packageManager = getContext().getPackageManager();

        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            try {
                WeexActivity.getInstance().startActivity(intent);

                return true;
            } catch (Throwable throwable) {
                Log.e("Utils", "启动" + packageName + "失败");
            }
        }

        return false;
    }

    public static String getFileMd5(File file) {
        return digestFile(file, "MD5");
    }

    /**
     * Hashes input.getBytes(), which uses the platform default charset.
     */
    public static String getStringMd5(String input) {
        return digestString(input, "MD5");
    }

    public static String getFileSha1(File file) {
        return digestFile(file, "SHA-1");
    }

    /**
     * Returns null when the algorithm is unavailable, the file cannot be opened, or a read fails;
     * otherwise the hex digest. The file is read in 8 KB chunks until read returns 0 or -1, and
     * the stream is closed in finally once it has been opened.
     */
    private static String digestFile(File file, String algorithm) {
        String value = null;

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return value;
        }

        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return value;
        }

        byte[] buffer = new byte[8192];
        int len;

        try {
            while ((len = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }

            value = toHex(digest.digest());
        } catch (IOException e) {
            Log.e("Utils", "Unable to process file, getDigest:" + algorithm + " exception: " + e);
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    private static String digestString(final String input, String algorithm) {
        String value = null;

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return value;
        }

        digest.update(input.getBytes());
        value = toHex(digest.digest());

        return value;
    }

    /**
     * Writes two lowercase hex digits per byte; "& 0xff" turns a negative byte such as -1 into
     * 255, giving "ff" rather than a sign-extended value. An empty array gives null, not "".
     */
    private static String toHex(final byte[] bytes) {
        String out = null;
        if (bytes.length != 0) {
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }

            out = builder.toString();
        }

        return out;
    }

    /**
     * UNKNOWN only marks that the state has not been computed yet; getVersionState never returns
     * it.
     */
    public enum VersionState {
        UNKNOWN,
        FIRST,
        NORMAL,
        UPGRADE
    }

    /**
     * Cached for the life of the process once computed, so every later call returns the same
     * answer.
     */
    private static VersionState versionState = VersionState.UNKNOWN;

    /**
     * Checks once without the lock and again inside it so only one thread computes the state; the
     * lock is the interned "AR_Utils" literal, so every caller shares one monitor. A missing saved
     * code (-1) gives FIRST; saved 5 with current 6 gives UPGRADE; saved 6 with current 6, or
     * saved 7 with current 6, gives NORMAL.
     */
    public static VersionState getVersionState() {
        if (versionState != VersionState.UNKNOWN) return versionState;

        synchronized ("AR_Utils") {
            if (versionState != VersionState.UNKNOWN) return versionState;

            SharedPreferences preferences = getContext().getSharedPreferences("AR_Utils", Context.MODE_PRIVATE);

            int oldVersionCode = preferences.getInt("SAVED_VERSION_CODE", -1);
            int currentVersionCode = AppConfig.getVersionCode();
            if (oldVersionCode == -1) {
                versionState = VersionState.FIRST;
            } else {
                if (currentVersionCode > oldVersionCode) {
                    versionState = VersionState.UPGRADE;
                } else {
                    versionState = VersionState.NORMAL;
                }
            }

            // Written after the comparison so this run compares against the old code; the next
            // process then sees its own code saved and reports NORMAL. apply() writes in the
            // background.
            preferences.edit().putInt("SAVED_VERSION_CODE", currentVersionCode).apply();

            return versionState;
        }
    }

    /**
     * Looper.myLooper() is null on threads without a looper, so those threads return false.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
