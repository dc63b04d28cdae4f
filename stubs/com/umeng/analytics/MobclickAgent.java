// stubs/: plain stand-in for UMeng's analytics SDK: events are kept in memory, nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike UMeng, onResume and onPause record nothing. getEvents exists only here and returns a copy
 * of the event ids.
 */
public class MobclickAgent {
    private static final List<String> events = new ArrayList<>();

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> attributes) {
        events.add(eventId);
    }

    public static synchronized void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        events.add(eventId);
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
