// Stand-in for Realm Java's RealmResults: a live list of the objects that a query finds, optionally
// sorted by one field. It runs its query again whenever the store has changed since it last looked,
// so it reflects every object added or removed and every committed transaction; iterating walks the
// list as it was when the iteration began.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final Realm realm;
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private List<E> items = Collections.emptyList();
    private long version = -1;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.realm = query.realm;
        this.query = new RealmQuery<>(query.realm, query.type, new ArrayList<>(query.terms));
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private synchronized List<E> items() {
        long current = realm.store.version();
        if (current != version) {
            List<E> found = query.evaluate();
            if (sortField != null) {
                Field field = RealmStore.field(query.type, sortField);
                Comparator<E> order = (a, b) -> compare(RealmStore.read(a, field), RealmStore.read(b, field));
                found.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
            }
            items = found;
            version = current;
        }
        return items;
    }

    /** Nulls first, then the natural order of the field's values (String, number, boolean, Date). */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(items()).iterator();
    }

    public E first() {
        List<E> list = items();
        if (list.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return list.get(0);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, fieldName, sortOrder);
    }

    public boolean deleteAllFromRealm() {
        // Deletes outside a write transaction too; Realm throws IllegalStateException there.
        List<E> list = items();
        for (E object : list) {
            realm.store.remove(object);
        }
        return !list.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // A null listener is accepted here; Realm throws IllegalArgumentException.
        realm.store.listen(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.store.unlisten(this, listener);
    }

    public void removeAllChangeListeners() {
        realm.store.unlisten(this, null);
    }
}
