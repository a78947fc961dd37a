// Stand-in for Realm Java's RealmConfiguration: only its name matters, as it picks the stand-in store
// (realms with the same name share their objects for the life of the process). Schema version,
// migration, modules, encryption key, in-memory and compaction settings are accepted and not used:
// nothing is written to disk.
package io.realm;

public final class RealmConfiguration {
    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static final class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder compactOnLaunch() {
            return this;
        }

        public Builder compactOnLaunch(CompactOnLaunchCallback callback) {
            return this;
        }

        public Builder inMemory() {
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            // Realm throws IllegalArgumentException unless the key is 64 bytes; this stub accepts
            // any.
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
