// Stand-in for Realm Java's OrderedRealmCollection: the list type that RealmResults implements.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
