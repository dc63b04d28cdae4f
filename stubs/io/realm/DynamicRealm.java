// stubs/: small working replacement for Realm Java's DynamicRealm: the saved rows of a file during its
// migration, reached by class and field names.
package io.realm;

import com.alibaba.fastjson.JSONObject;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(JSONObject classes) {
        schema = new RealmSchema(classes);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
