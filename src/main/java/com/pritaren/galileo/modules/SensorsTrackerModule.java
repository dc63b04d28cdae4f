/*
 * Bridges page scripts to the Sensors Analytics SDK. Each script call turns its arguments into SDK
 * calls on the shared SensorsDataAPI instance, covering profile properties, screen views, custom
 * events, event timers, the user identity and super properties. Null required arguments make a
 * method do nothing, and the module keeps no state of its own between calls.
 */
package com.pritaren.galileo.modules;

import android.net.Uri;

import com.pritaren.galileo.common.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsTrackerModule extends WXModule {

    private static final String TAG = "SensorsTrackerModule";

    @JSMethod
    public void updateProfile(Map<String, Object> properties) {
        if (properties != null) {
            SensorsDataAPI sensorsDataAPI = SensorsDataAPI.sharedInstance();
            for (Map.Entry<String, Object> prop : properties.entrySet()) {
                // The reserved key "once" holds a nested map whose entries are written with
                // profileSetOnce, and every other key is written with profileSet. For example,
                // {"once": {"signupDay": "mon"}, "level": 3} gives profileSetOnce("signupDay",
                // "mon") and profileSet("level", 3). The nested value is cast unchecked, so it
                // must be a map.
                if (prop.getKey().equals("once")) {
                    Map<String, Object> onceProperty = (Map<String, Object>) prop.getValue();
                    for (Map.Entry<String, Object> onceProp : onceProperty.entrySet()) {
                        sensorsDataAPI.profileSetOnce(onceProp.getKey(), onceProp.getValue());
                    }
                } else {
                    sensorsDataAPI.profileSet(prop.getKey(), prop.getValue());
                }
            }
        }
    }

    @JSMethod
    public void trackScreen(String pageUrl) {
        if (pageUrl != null) {
            Uri uri = Uri.parse(pageUrl);
            String name = uri.getLastPathSegment();
            if (AppUtils.isNotEmpty(name)) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("PageName", name);
                    SensorsDataAPI.sharedInstance().trackViewScreen(name, properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @JSMethod
    public void trackEvent(String eventName, Map<String, Object> properties) {
        if (eventName != null) {
            // A null properties map sends the event with a null JSONObject rather than an empty
            // one.
            JSONObject eventProp = null;
            if (properties != null) {
                eventProp = new JSONObject(properties);
            }
            SensorsDataAPI.sharedInstance().track(eventName, eventProp);
        }
    }

    @JSMethod
    public void trackTimer(String eventName, int timeUnit) {
        if (eventName != null) {
            // Codes 0 to 3 select milliseconds, seconds, minutes and hours. Any other code, such
            // as 7 or -1, keeps the millisecond default.
            TimeUnit unit = TimeUnit.MILLISECONDS;
            switch (timeUnit) {
                case 0:
                    unit = TimeUnit.MILLISECONDS;
                    break;
                case 1:
                    unit = TimeUnit.SECONDS;
                    break;
                case 2:
                    unit = TimeUnit.MINUTES;
                    break;
                case 3:
                    unit = TimeUnit.HOURS;
                    break;
            }
            SensorsDataAPI.sharedInstance().trackTimer(eventName, unit);
        }
    }

    @JSMethod
    public void clearTrackTimer() {
        SensorsDataAPI.sharedInstance().clearTrackTimer();
    }

    @JSMethod
    public void setIdentify(String identity) {
        if (identity != null) {
            SensorsDataAPI.sharedInstance().identify(identity);
        }
    }

    @JSMethod
    public void registerSuperProperties(Map superProperties) {
        // A null map passes null through to the SDK unchanged.
        JSONObject superProps = null;
        if (superProperties != null) {
            superProps = new JSONObject(superProperties);
        }
        SensorsDataAPI.sharedInstance().registerSuperProperties(superProps);
    }
}
