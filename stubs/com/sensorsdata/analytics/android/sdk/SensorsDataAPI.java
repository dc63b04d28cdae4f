// stubs/: plain stand-in for Sensors Analytics: nothing is sent; each call is kept in memory as a line.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps each call as a line of text, read back through getCalls, and sends nothing, unlike the
 * Sensors Analytics SDK, which reports events to its server.
 */
public class SensorsDataAPI {
    public enum DebugMode {DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK}

    private static SensorsDataAPI instance;
    private final List<String> calls = new ArrayList<>();

    /**
     * The context, server URL and debug mode are ignored here.
     */
    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        if (instance == null) {
            instance = new SensorsDataAPI();
        }
        return instance;
    }

    public static synchronized SensorsDataAPI sharedInstance() {
        return instance;
    }

    private synchronized void record(String call) {
        calls.add(call);
    }

    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    public void profileSet(String property, Object value) {
        record("profileSet " + property + "=" + value);
    }

    public void profileSetOnce(String property, Object value) {
        record("profileSetOnce " + property + "=" + value);
    }

    public void trackViewScreen(String url, JSONObject properties) {
        record("trackViewScreen " + url + " " + properties);
    }

    public void track(String eventName, JSONObject properties) {
        record("track " + eventName + " " + properties);
    }

    public void trackTimer(String eventName, TimeUnit timeUnit) {
        record("trackTimer " + eventName + " " + timeUnit);
    }

    public void clearTrackTimer() {
        record("clearTrackTimer");
    }

    public void identify(String distinctId) {
        record("identify " + distinctId);
    }

    public void registerSuperProperties(JSONObject superProperties) {
        record("registerSuperProperties " + superProperties);
    }
}
