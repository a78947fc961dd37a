/*
 * Sets a stored message summary's label, wrapped as a (Realm) -> Unit block that calls execute.
 */
package com.zaltavio.hbzy.messages

import com.zaltavio.hbzy.database.msg.MessageSummaryObject
import io.realm.Realm

class SetMessageSummaryAction(private val id: String,
                              private val label: String) : (Realm)->Unit{

    override fun invoke(p1: Realm) {
        this.execute(p1)
    }

    /**
     * 按 id 查找消息摘要并设置其标题
     */
    fun execute(realm: Realm){
        val mso = realm.where(MessageSummaryObject::class.java).equalTo("id", id).findFirst()

        // If no summary has this id, findFirst gives null, so nothing changes.
        mso?.run {
           // The qualified this is needed because inside run a bare label names the summary's own
           // field.
           this.label = this@SetMessageSummaryAction.label
        }
    }
}
