package com.zaltavio.mail.model.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * database migration.
 */

public class MailMigration implements RealmMigration {
    /**
     * Runs when an existing file has an older schema version. It is empty, which holds only while
     * the schema stays at version 1.
     */
    @Override
    public void migrate(DynamicRealm realm, long from, long to) {
        // no schema changes to migrate yet
    }
}
