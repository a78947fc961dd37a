// Stand-in for Realm Java's RealmObject, the base of the app's model classes. An object is managed
// once the stand-in store holds it (it is then the very instance that queries return, so setting its
// fields changes the stored data); deleting it from the store makes it invalid.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store that took this object in; transient so that JSON and copies leave it out. */
    transient RealmStore store;

    public final boolean isValid() {
        return store == null || store.holds(this);
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        // Removes even outside a write transaction; Realm throws IllegalStateException there.
        store.remove(this);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (store == null) {
            throw new IllegalArgumentException("Cannot add a listener to an object that Realm does not manage.");
        }
        store.listen(this, listener);
    }

    public final void removeChangeListener(RealmChangeListener listener) {
        if (store != null) {
            store.unlisten(this, listener);
        }
    }
}
