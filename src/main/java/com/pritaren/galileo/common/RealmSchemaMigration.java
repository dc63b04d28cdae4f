/*
 * Upgrades the Realm schema step by step: each block raises currentVersion by one, so a database
 * at any older version passes through every later step in order. Version 0 to 1 adds mVersionCode
 * to DownTask with 0 for existing rows, 1 to 2 changes nothing, and 2 to 3 adds _id and extras.
 * Any target beyond 3 throws.
 */
package com.pritaren.galileo.common;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;

public class RealmSchemaMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long currentVersion, long newVersion) {
        if (currentVersion == 0) {
            Log.i("MyRealmMigration", "migrate from " + currentVersion + " to " + (currentVersion + 1));
            realm.getSchema().get("DownTask").addField("mVersionCode", int.class).transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject schemaObject) {
                    schemaObject.setInt("mVersionCode", 0);
                }
            });
            currentVersion++;
        }

        if (currentVersion == 1) {
            currentVersion++;
        }

        if (currentVersion == 2) {
            realm.getSchema().get("DownTask").addField("_id", String.class).addField("extras", String.class);
            currentVersion++;
        }

        if (currentVersion < newVersion)
            throw new IllegalStateException(String.format("Migration missing from v%d to v%d", currentVersion, newVersion));
    }

}
