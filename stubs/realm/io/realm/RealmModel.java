// Stand-in for Realm Java's RealmModel: the marker of a class whose objects the stand-in store keeps.
package io.realm;

public interface RealmModel {
}
