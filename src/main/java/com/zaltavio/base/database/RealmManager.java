package com.zaltavio.base.database;

import android.content.Context;

import com.zaltavio.base.security.ZaltavioSecurity;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public abstract class RealmManager {

    private static volatile boolean initialized;

    /**
     * 需要在使用前调用，可以在application的onCreate中执行
     */
    public static synchronized void init(Context context) {
        if (!initialized) {

            Realm.init(context.getApplicationContext());

            RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                    .compactOnLaunch()
                    .name(ZaltavioSecurity.getRealmName())
                    .modules(new ZaltavioRealmModules())
                    .schemaVersion(1)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(realmConfig);


            //初始化内存数据库
            MemoryRealm.initMemoryRealm();

            initialized = true;
        }
    }

    /**
     * 如果 transaction 内发生了异常，会被 catch 掉，最后都会 close() realm
     */
    public static void executeTransaction(Realm realm, Realm.Transaction transaction) {
        if (transaction != null && realm != null) {
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
            } finally {
                realm.close();
            }
        }
    }
}
