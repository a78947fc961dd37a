/*
 * Holds one Realm configuration for the logged-in user's mail data and hands out Realm instances
 * from it. init reads the remembered user id and opens the database once. After that, getRealm
 * returns an instance for that configuration, or logs an error and returns null when init has not
 * succeeded. The file is named after the user, encrypted with the security helper's key, compacted
 * on launch and kept at schema version 1 with MailMigration attached.
 */
package com.zaltavio.mail.model.db;

import android.text.TextUtils;
import android.util.Log;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.base.database.RealmManager;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.SmartFront;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import timber.log.Timber;

/**
 * mail database.
 */

public class MailDatabase {
    private static MailDatabase instance;
    private final RealmConfiguration realmConfig;

    private MailDatabase(String userName) {
        realmConfig = new RealmConfiguration.Builder()
            .name(toDatabaseName(userName))
            .compactOnLaunch()
            .schemaVersion(1)
            .modules(new MailModules())
            .migration(new MailMigration())
            .encryptionKey(ZaltavioSecurity.getEncryptionKey())
            .build();
    }

    private String toDatabaseName(String userName){
        // For example, user id "u1" gets a database named "u1_mail".
        return userName +"_mail";
    }
    public static Realm getRealm() {
        if (isInitialized()) {
            // RealmManager.init runs on every call here, before each instance is opened.
            RealmManager.init(SmartFront.appContext);
            return Realm.getInstance(instance.realmConfig);
        }
        Log.e("MailDatabase", "You must call MailDatabase.init before using the database.");
        return null;
    }

    private synchronized static boolean openDatabase(String userName) {
        try {
            // A second call, or an empty user id, leaves the singleton as it is and returns false.
            // A Throwable raised while building the configuration is logged and also gives false.
            if (!isInitialized() && !TextUtils.isEmpty(userName)) {
                instance = new MailDatabase(userName);
                return true;
            }
        } catch (Throwable t) {
            Timber.e(t);
        }
        return false;
    }

    public static void init() {
        if (!isInitialized()) {
            String userId = RememberedUserAgent.getLoggedUid();
            openDatabase(userId);
        }
    }

    private static boolean isInitialized() {
        return instance != null;
    }
}
