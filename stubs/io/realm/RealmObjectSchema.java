// stubs/: small working replacement for Realm Java's RealmObjectSchema: adds fields to the saved rows of
// one class and transforms them.
package io.realm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class RealmObjectSchema {
    private final JSONArray rows;

    RealmObjectSchema(JSONArray rows) {
        this.rows = rows;
    }

    /** Adds the field to every row with the type's default value (0, false, or null). */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        Object value = !fieldType.isPrimitive() ? null : fieldType == boolean.class ? (Object) false : (Object) 0;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!row.containsKey(fieldName)) {
                row.put(fieldName, value);
            }
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (int i = 0; i < rows.size(); i++) {
            function.apply(new DynamicRealmObject(rows.getJSONObject(i)));
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
