/*
 * Key/value cache entry with a version and timestamp, stored in Realm as RealmCache rows found by
 * their "key" field. Each static helper opens the default Realm and closes it before returning,
 * and save writes the entry through copyToRealmOrUpdate. updatedAt is stored in RealmCache's
 * expireTime and refreshed on every save, so isExpired measures the time since the last write.
 * Failures are logged and become null, false or a no-op.
 */
package com.zaltavio.hbzy.version;

import android.text.TextUtils;

import com.zaltavio.base.database.RealmCache;
import com.zaltavio.hbzy.DebugLog;

import io.realm.Realm;

import timber.log.Timber;

public class VersionEntry {
    public String key, value;
    public int version;
    public long updatedAt;

    public VersionEntry() {
        this.updatedAt = System.currentTimeMillis();
    }

    public VersionEntry(String key) {
        this(key, null, 0);
    }

    public VersionEntry(String key, String value) {
        this(key, value, 0);
    }

    public VersionEntry(String key, int version) {
        this(key, null, version);
    }

    public VersionEntry(String key, String value, int version) {
        this.key = key;
        this.value = value;
        this.version = version;
        this.updatedAt = System.currentTimeMillis();
    }

    public VersionEntry(RealmCache realmCache) {
        if (realmCache != null) {
            this.key = realmCache.getKey();
            this.value = realmCache.getValue();
            this.version = realmCache.getVersion();
            // expireTime is read back into updatedAt; toRealm writes it out again, so the column
            // holds the last write time.
            this.updatedAt = realmCache.getExpireTime();
        } else {
            this.updatedAt = System.currentTimeMillis();
        }
    }

    public static VersionEntry get(String key) {
        Realm realm = openRealm();
        try {
            RealmCache realmv = realm.where(RealmCache.class).equalTo("key", key).findFirst();
            // The managed row is copied into a plain object before the finally block closes the
            // Realm, because managed objects are invalid once their Realm is closed.
            return realmv != null ? new VersionEntry(realmv) : null;
        } catch (Throwable e) {
            DebugLog.logInfo("TVersion", "error:" + e);
        } finally {
            realm.close();
        }
        // Reached only after a logged failure, which makes an error look the same as a missing
        // key.
        return null;
    }

    public static boolean exists(String key) {
        Realm realm = openRealm();
        try {
            RealmCache realmv = realm.where(RealmCache.class).equalTo("key", key).findFirst();
            return realmv != null;
        } catch (Throwable e) {
            DebugLog.logInfo("TVersion", "error:" + e);
        } finally {
            realm.close();
        }
        return false;
    }
    
    private static Realm openRealm() {
    	return Realm.getDefaultInstance();
    }
    
    public static void delete(String virtualDisk) {
    	try {
    		Realm realm = openRealm();
    		try {
    			// executeTransaction commits on success; any exception ends up in the outer catch
    			// and is logged through Timber.
    			realm.executeTransaction((r) -> {
    				deleteEntry(virtualDisk, r);
    			});
    		} finally {
    			if (realm != null)
    				realm.close();
    		}
    	} catch (Throwable tx) {
    		Timber.e("executeTransaction: ", tx);
    	}
    }
     
    /**
     * A missing key is a no-op; deleteFromRealm needs the transaction supplied by delete.
     */
    private static void deleteEntry(String key, Realm r) {
    	RealmCache cache = r.where(RealmCache.class).equalTo("key", key).findFirst();
		if (cache != null)
			cache.deleteFromRealm();    	
    }

    public static void put(String key, String value) {
        // An empty key or value is ignored, so put cannot clear an entry; delete removes one
        // instead.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            // An existing entry keeps its version, and a new one starts at version 0.
            VersionEntry entry = get(key);
            if (entry == null)
                entry = new VersionEntry(key);
            entry.value = value;
            entry.save();
        }
    }

    public static String getValue(String key) {
        if (!TextUtils.isEmpty(key)) {
            VersionEntry entry = get(key);
            if (entry != null)
                return entry.value;
        }
        return null;
    }
    
    private RealmCache toRealm() {
    	RealmCache cache = new RealmCache();
    	cache.setKey(this.key);
    	cache.setValue(this.value);
    	cache.setVersion(this.version);
    	cache.setExpireTime(this.updatedAt);
    	return cache;
    }
    
    public boolean save() {
    	// Refreshing the timestamp here makes every save restart the expiry clock.
    	this.updatedAt = System.currentTimeMillis();
        Realm realm = openRealm();
        try {
            realm.beginTransaction();
            // This updates an existing row only when RealmCache's primary key matches; otherwise a
            // new row is inserted.
            realm.copyToRealmOrUpdate(toRealm());
            realm.commitTransaction();
        } catch (Throwable e) {
            DebugLog.logInfo("TVersion", "error:" + e);
        	// Any failure during the write makes save return false after logging it.
        	return false;
        } finally {
        	realm.close();
        }
     
        return true;
    }

    public boolean isExpired(long expirationTimeUpperBound) {
        // Example: updatedAt 1,000, now 5,000, bound 3,000 gives an age of 4,000 > 3,000, so the
        // entry is expired; an age exactly equal to the bound is not.
        return System.currentTimeMillis() - this.updatedAt > expirationTimeUpperBound;
    }

    @Override
    public String toString() {
        return "TVersion{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", version=" + version +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
