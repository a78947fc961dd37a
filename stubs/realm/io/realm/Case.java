// Stand-in for Realm Java's Case: whether RealmQuery.contains compares letters case-sensitively.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
