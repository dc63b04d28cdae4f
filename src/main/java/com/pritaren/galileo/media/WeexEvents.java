/*
 * Builds and sends events to the active Weex page: global events through the current
 * WXSDKInstance, and component events through a given WXComponent. Callers get a builder and add
 * key-value pairs, either directly or from a JSON object string whose nested objects become nested
 * maps. They then call fire, which reports whether anything was dispatched. ComponentEventBuilder
 * reuses the parent's data map and event name but overrides fire.
 */
package com.pritaren.galileo.media;

import android.text.TextUtils;
import android.util.Log;

import com.pritaren.galileo.activity.WeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeexEvents {

    private static final String logTag = WeexEvents.class.getName();

    public static void fireGlobalEvent(String name) {
        newGlobalEvent(name).fire();
    }

    public static GlobalEventBuilder newGlobalEvent(String eventName) {
        return new GlobalEventBuilder(eventName);
    }

    public static ComponentEventBuilder newComponentEvent(WXComponent component, String eventName) {
        return new ComponentEventBuilder(component, eventName);
    }

    public static class GlobalEventBuilder {

        final String eventName;
        /**
         * Filled by put and putJson in call order, so a later key replaces an earlier one,
         * whichever method supplied it.
         */
        final Map<String, Object> data = new HashMap<>();

        private GlobalEventBuilder(String eventName) {
            this.eventName = eventName;
        }

        public GlobalEventBuilder put(String name, Object value) {
            data.put(name, value);
            return this;
        }

        /**
         * 以json字符串为参数，解析后放入事件数据。
         */
        public GlobalEventBuilder putJson(String jsonStr) {
            parseJson(jsonStr, data);
            return this;
        }

        /**
         * 从json进行解析
         */
        void parseJson(String jsonStr, Map<String, Object> map) {
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            // 参考：{“channel”:"buy",“mid”:“10010”}
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            // Malformed JSON, or a top-level JSON array, makes the JSONObject constructor throw;
            // the error is logged and data is left as it was.
            try {
                jsonToMap(new JSONObject(jsonStr), map);
            } catch (JSONException e) {
                Log.e(logTag, "jsonStr 参数错误，或许不是正确的json格式", e);
            }
        }

        //递归将json数据转换为map
        private Map<String, ?> jsonToMap(JSONObject json, Map<String, Object> map)
                throws JSONException {
            Iterator<String> itor = json.keys();
            while (itor.hasNext()) {
                String key = itor.next();
                Object value = json.get(key);
                // Nested objects become HashMaps recursively, so {"a":{"b":1}} maps a to a map
                // holding b. JSON arrays and JSONObject.NULL are stored unchanged as org.json
                // values.
                if (value instanceof JSONObject) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    jsonToMap((JSONObject) value, hashMap);
                    map.put(key, hashMap);
                } else {
                    map.put(key, value);
                }
            }
            return map;
        }

        /**
         * Returns the live map, so changes made through it affect what fire sends.
         */
        public Map<String, ?> getData() {
            return data;
        }

        /**
         * Returns false without sending when there is no WeexActivity or no active instance; an
         * empty data map is sent as null rather than as an empty map.
         */
        public boolean fire() {
            boolean ret = false;
            WeexActivity activity = WeexActivity.getInstance();
            if (activity != null) {
                WXSDKInstance instance = activity.getActiveInstance();
                if (instance != null) {
                    ret = true;
                    if (data.isEmpty()) {
                        instance.fireGlobalEventCallback(eventName, null);
                    } else {
                        instance.fireGlobalEventCallback(eventName, data);
                    }
                } else {
                    Log.e(logTag, "fire: no WXSDKInstance, application has been finished.");
                }
            } else {
                Log.e(logTag, "fire: no WeexActivity instance");
            }
            return ret;
        }

    }

    public static final class ComponentEventBuilder extends GlobalEventBuilder {

        final WXComponent component;
        final Map<String, Object> domChanges = new HashMap<>();

        private ComponentEventBuilder(WXComponent component, String eventName) {
            super(eventName);
            this.component = component;
        }

        /**
         * Same as putJson and put, but returns this subclass so chained calls can still reach the
         * component fire.
         */
        public ComponentEventBuilder addJson(String jsonStr) {
            super.putJson(jsonStr);
            return this;
        }

        public ComponentEventBuilder add(String name, Object value) {
            super.put(name, value);
            return this;
        }

        /**
         * 仅在没有domChanges时触发组件事件
         */
        @Override
        public boolean fire() {
            // Sends the shared data map, even when empty, straight to the component; a null
            // component or a non-empty domChanges logs and returns false.
            if (component != null && CollectionUtil.isMapEmpty(domChanges)) {
                component.fireEvent(eventName, data);
                return true;
            }
            Log.e(logTag, "包含domChanges参数，请直接调用WXComponent#fireEvent(String, Map, Map)");
            return false;
        }
    }
}
