/*
 * Wraps a message count update as a (Realm) -> Unit block; invoking it calls
 * MessageCenter.updateMessageCount.
 */
package com.zaltavio.hbzy.messages

import io.realm.Realm

class SaveMessageAction(private val id: String,
                        private val count: Int) : (Realm)->Unit{

    override fun invoke(p1: Realm) {
        this.execute(p1)
    }

    fun execute(realm: Realm) {
        MessageCenter.updateMessageCount(realm, id, count)
    }

}
