// stubs/: small working replacement for Realm Java's RealmSchema: the saved classes of a file.
package io.realm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class RealmSchema {
    private final JSONObject classes;

    RealmSchema(JSONObject classes) {
        this.classes = classes;
    }

    /** The saved class of that name, or null when the file has none. */
    public RealmObjectSchema get(String className) {
        JSONArray rows = classes.getJSONArray(className);
        return rows == null ? null : new RealmObjectSchema(rows);
    }
}
