// Stand-in for Realm Java's DynamicRealm: only the parameter type of RealmMigration.migrate.
package io.realm;

public final class DynamicRealm {
    private DynamicRealm() {
    }
}
