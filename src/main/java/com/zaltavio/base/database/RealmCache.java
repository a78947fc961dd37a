package com.zaltavio.base.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 缓存控制
 */
public class RealmCache extends RealmObject {
    @PrimaryKey
    private String key; // 标识
    private String value; // 数据
    private int version; // 标识数据格式
    private long expireTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
