// Stand-in for Realm Java's Realm: a handle on the in-process stand-in store of one configuration name
// (see RealmStore). Realms of the same name share their objects, on every thread, for the life of the
// process; nothing is written to disk and nothing is encrypted. As in Realm, getInstance hands one
// reference-counted instance per thread and name. A transaction holds the store's write lock; its
// commit tells the change listeners of every results and object of that store. A transaction that
// throws is not rolled back: what it changed before the throw stays.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private final String name;
    private int references;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.name = configuration.name;
        this.store = RealmStore.named(configuration.name);
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(configuration.name);
        if (realm == null) {
            realm = new Realm(configuration);
            open.put(configuration.name, realm);
        }
        realm.references++;
        return realm;
    }

    @Override
    public void close() {
        // Closing on another thread only counts down here, leaving the instance in its own
        // thread's map; Realm throws IllegalStateException instead.
        if (references > 0 && --references == 0) {
            OPEN.get().remove(name, this);
        }
    }

    boolean isClosed() {
        return references == 0;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type, new ArrayList<>());
    }

    public void beginTransaction() {
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        boolean done = false;
        try {
            transaction.execute(this);
            done = true;
        } finally {
            if (!done) {
                store.writeLock.unlock();
            }
        }
        commitTransaction();
    }

    /** Stores a copy of object (and of the objects its fields link to); an object already stored is returned as it is. */
    public <E extends RealmModel> E copyToRealm(E object) {
        // Like createObject and delete, this runs without a transaction here; Realm throws
        // IllegalStateException outside one.
        return copy(object, false);
    }

    /** As copyToRealm, but an object with the same @PrimaryKey value takes the new values (a class without one is copied in). */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copy(object, true));
        }
        return stored;
    }

    /** An unmanaged copy of a stored object, linked objects copied too. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        // Realm throws IllegalArgumentException for an unmanaged or deleted object; this stub
        // copies any object.
        E copy = (E) RealmStore.newObject(object.getClass());
        for (Field f : RealmStore.fields(object.getClass())) {
            Object value = RealmStore.read(object, f);
            RealmStore.write(copy, f, value instanceof RealmModel ? copyFromRealm((RealmModel) value) : value);
        }
        return copy;
    }

    public <E extends RealmModel> E createObject(Class<E> type, Object primaryKeyValue) {
        Field key = RealmStore.primaryKey(type);
        if (key == null) {
            throw new IllegalStateException(type.getSimpleName() + " has no @PrimaryKey field.");
        }
        if (store.find(type, key, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        E object = RealmStore.newObject(type);
        RealmStore.write(object, key, primaryKeyValue);
        store.add(object);
        return object;
    }

    public void delete(Class<? extends RealmModel> type) {
        store.clear(type);
    }

    @SuppressWarnings("unchecked")
    private <E> E copy(E source, boolean update) {
        if (store.holds(source)) {
            return source;
        }
        Class<E> type = (Class<E>) source.getClass();
        Field key = RealmStore.primaryKey(type);
        E target = key == null ? null : (E) store.find(type, key, RealmStore.read(source, key));
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + RealmStore.read(source, key));
        }
        boolean added = target == null;
        if (added) {
            target = RealmStore.newObject(type);
        }
        for (Field f : RealmStore.fields(type)) {
            Object value = RealmStore.read(source, f);
            RealmStore.write(target, f, value instanceof RealmModel ? copy(value, update) : value);
        }
        if (added) {
            store.add(target);
        }
        return target;
    }
}
