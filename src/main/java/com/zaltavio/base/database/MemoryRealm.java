package com.zaltavio.base.database;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * 内存数据，重启应用后释放，用于作为缓存
 */
public abstract class MemoryRealm {
    private static Realm realm;
    private static RealmConfiguration realmConfig;

    /**
     * 初始化一个内存数据库，使用 RealmConfiguration.Builder.inMemory()
     * 即使 close 之后，数据也会保留，重启应用后会自动释放
     */
    public static synchronized void initMemoryRealm() {
        if (realmConfig == null) {
            realmConfig = new RealmConfiguration.Builder()
                    .name("memory")
                    .modules(new MemoryCacheRealmModules())
                    .inMemory()
                    .build();
            realm = Realm.getInstance(realmConfig);
        }
    }
}
