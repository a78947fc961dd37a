/*
 * Lets callers register a change listener on Realm query results with a plain Kotlin lambda.
 */
package com.zaltavio.hbzy.database

import io.realm.RealmChangeListener
import io.realm.RealmModel
import io.realm.RealmResults

fun <E : RealmModel> RealmResults<E>.onDataChanged(action: (RealmResults<E>) -> Unit) {
    this.addChangeListener(object : RealmChangeListener<RealmResults<E>> {
        override fun onChange(t: RealmResults<E>) {
            action(t)
        }
    })
}
