// Stand-in for the storage engine under Realm Java: the objects of one configuration name, kept in
// memory for the life of the process (shared by every Realm of that name, on any thread), the write
// lock of its transactions and the change listeners of the results and objects read from it. Fields
// are read and written reflectively by name.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final Set<Object> all = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<Registration> registrations = new ArrayList<>();
    private volatile long version;

    static synchronized RealmStore named(String name) {
        return STORES.computeIfAbsent(name, n -> new RealmStore());
    }

    /** Changes with every object added or removed and every commit; results re-run their query when it does. */
    long version() {
        return version;
    }

    synchronized List<Object> objects(Class<?> type) {
        List<Object> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized boolean holds(Object object) {
        return all.contains(object);
    }

    synchronized Object find(Class<?> type, Field key, Object value) {
        List<Object> table = tables.get(type);
        if (table != null) {
            for (Object object : table) {
                if (Objects.equals(read(object, key), value)) {
                    return object;
                }
            }
        }
        return null;
    }

    synchronized void add(Object object) {
        tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        all.add(object);
        if (object instanceof RealmObject) {
            ((RealmObject) object).store = this;
        }
        version++;
    }

    synchronized void remove(Object object) {
        if (all.remove(object)) {
            tables.get(object.getClass()).removeIf(o -> o == object);
            version++;
        }
    }

    synchronized void clear(Class<?> type) {
        List<Object> table = tables.remove(type);
        if (table != null) {
            all.removeAll(table);
            version++;
        }
    }

    /** Ends the transaction begun with writeLock and tells every listener. */
    void commit() {
        List<Registration> due;
        synchronized (this) {
            version++;
            due = new ArrayList<>(registrations);
        }
        writeLock.unlock();
        for (Registration registration : due) {
            registration.dispatch();
        }
    }

    synchronized void listen(Object owner, RealmChangeListener<?> listener) {
        // Realm throws IllegalStateException when a listener is added on a thread without a
        // Looper; here such a listener is told on the committing thread.
        registrations.add(new Registration(owner, listener, Looper.myLooper()));
    }

    /** Removes the listener of owner, or all of them when listener is null. */
    synchronized void unlisten(Object owner, RealmChangeListener<?> listener) {
        registrations.removeIf(r -> r.owner == owner && (listener == null || r.listener == listener));
    }

    /**
     * A listener is told on the thread that added it when that thread has a looper, else on the committing thread; as
     * in Realm, the listener of results or of an object only when what it watches has changed.
     */
    private final class Registration implements Runnable {
        final Object owner;
        final RealmChangeListener<?> listener;
        final Looper looper;
        private List<Object> seen;

        Registration(Object owner, RealmChangeListener<?> listener, Looper looper) {
            this.owner = owner;
            this.listener = listener;
            this.looper = looper;
            this.seen = snapshot();
        }

        /** The watched objects and their stored values; null for a listener of the whole Realm. */
        private List<Object> snapshot() {
            if (!(owner instanceof RealmResults) && !(owner instanceof RealmObject)) {
                return null;
            }
            List<Object> values = new ArrayList<>();
            for (Object object : owner instanceof RealmResults ? (RealmResults<?>) owner : Collections.singletonList(owner)) {
                values.add(System.identityHashCode(object));
                for (Field f : fields(object.getClass())) {
                    values.add(read(object, f));
                }
            }
            return values;
        }

        void dispatch() {
            if (looper == null || looper == Looper.myLooper()) {
                run();
            } else {
                new Handler(looper).post(this);
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void run() {
            synchronized (RealmStore.this) {
                if (!registrations.contains(this)) {
                    return;
                }
                if (owner instanceof RealmResults && ((RealmResults<?>) owner).realm.isClosed()) {
                    registrations.remove(this);
                    return;
                }
            }
            List<Object> now = snapshot();
            if (now != null && now.equals(seen)) {
                return;
            }
            seen = now;
            ((RealmChangeListener) listener).onChange(owner);
        }
    }

    /** The stored fields of a model class: not static, transient or @Ignore, up to RealmObject. */
    static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> c = t; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int modifiers = f.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !f.isSynthetic() && !f.isAnnotationPresent(Ignore.class)) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        });
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object read(Object object, Field f) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object object, Field f, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newObject(Class<E> type) {
        try {
            Constructor<E> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs a constructor without parameters", e);
        }
    }
}
