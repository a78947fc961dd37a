// Stand-in for Realm Java's RealmMigration. The stand-in store keeps no schema on disk, so it never
// calls a migration; RealmConfiguration.Builder.migration only accepts one.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
