// Stand-in for Realm Java's RealmChangeListener: told after each committed transaction of the realm
// that its results or object belong to.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
