package com.pritaren.galileo.common;

import android.util.Log;

import io.realm.e;
import io.realm.f;
import io.realm.t;
import io.realm.x;

public class RealmSchemaMigration implements t {

    @Override
    public void a(e realm, long currentVersion, long newVersion) {
        if (currentVersion == 0) {
            Log.i("MyRealmMigration", "migrate from " + currentVersion + " to " + (currentVersion + 1));
            realm.j().a("DownTask").b("mVersionCode", int.class).b(new x.b_2() {
                @Override
                public void a(f schemaObject) {
                    schemaObject.a("mVersionCode", 0);
                }
            });
            currentVersion++;
        }

        if (currentVersion == 1) {
            currentVersion++;
        }

        if (currentVersion == 2) {
            realm.j().a("DownTask").b("_id", String.class).b("extras", String.class);
            currentVersion++;
        }

        if (currentVersion < newVersion)
            throw new IllegalStateException(String.format("Migration missing from v%d to v%d", currentVersion, newVersion));
    }

}
