// stubs/: small working replacement for Realm Java's DynamicRealmObject: one saved row, by field names.
package io.realm;

import com.alibaba.fastjson.JSONObject;

public class DynamicRealmObject {
    private final JSONObject row;

    DynamicRealmObject(JSONObject row) {
        this.row = row;
    }

    public void setInt(String fieldName, long value) {
        row.put(fieldName, value);
    }
}
