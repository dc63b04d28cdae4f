// stubs/: plain stand-in for UMeng's push SDK: a push message, read from its JSON.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads msg_id, the body texts and the extras. message_id, task_id and clickOrDismiss stay unset,
 * and a missing msg_id or body throws.
 */
public class UMessage {
    public String msg_id;
    public String message_id;
    public String task_id;
    public String title;
    public String text;
    public String img;
    public String custom;
    public Map<String, String> extra = new HashMap<>();
    public boolean clickOrDismiss;
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        msg_id = json.getString("msg_id");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        img = body.optString("img");
        custom = body.optString("custom");
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.getString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
