// stubs/: small working replacement for Realm Java's RealmMigration: brings an older saved file up to the
// configuration's schema version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
