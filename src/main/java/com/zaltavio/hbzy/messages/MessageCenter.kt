package com.zaltavio.hbzy.messages

import com.blankj.utilcode.util.TimeUtils
import com.zaltavio.realm.RealmProvider
import com.zaltavio.hbzy.chat.ContactFinder
import com.zaltavio.hbzy.chat.smack.ChatConversation
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.util.getMessageSummary
import com.zaltavio.hbzy.chat.util.toChatConversation
import com.zaltavio.hbzy.database.msg.MessageSummaryObject
import com.zaltavio.hbzy.group.ClubPresenter
import com.zaltavio.hbzy.utils.DateUtils
import com.zaltavio.realm.RealmHelper
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.util.Date

object MessageCenter {
    fun queryAllMessages(realm: Realm): RealmResults<MessageSummaryObject> {
        return realm.a(MessageSummaryObject::class.java).d("id", "summary").f()
    }

    fun queryTopMessages(realm: Realm): RealmResults<MessageSummaryObject> {
        return realm.a(MessageSummaryObject::class.java)
            .a("topMessage", true)
            .f()
            .sort("position", Sort.ASCENDING)
    }

    fun queryLatestMessages(realm: Realm): RealmResults<MessageSummaryObject> {
        return realm.a(MessageSummaryObject::class.java)
            .a("topMessage", false)
            .f()
            .sort("date", Sort.DESCENDING)
    }

    fun queryConversations(): List<ChatConversation> {
        RealmProvider.getRealm().use { realm ->
            return realm.a(MessageSummaryObject::class.java).d()
                .a()
                .d("id", "summary").c()
                .c("id", "FRIENDS")
                .b()
                .f()
                .sort("date", Sort.DESCENDING).map { s: MessageSummaryObject ->
                    s.toChatConversation()
                }
        }
    }

    fun queryMessagesByCategory(realm: Realm, category: String): RealmResults<MessageSummaryObject> {
        return realm.a(MessageSummaryObject::class.java)
            .a("category", category)
            .f()
            .sort("date", Sort.DESCENDING)
    }

    fun queryMessagesById(messageId: String): MessageSummaryObject? {
        RealmProvider.getRealm().use { realm ->
            val messageSummaryObject =
                realm.a(MessageSummaryObject::class.java).a("id", messageId).i()
            return if (messageSummaryObject != null) {
                realm.d(messageSummaryObject)
            } else {
                null
            }
        }
    }

    fun saveMessage(chatterId: String,
                    newDate: String,
                    senderId: String,
                    newContent: String,
                    contentType: String,
                    maxId: String,
                    unread: Int,
                    sort: Int,
                    chatType: Int) {
        val summary = newContent.getMessageSummary(contentType)
        var contact = ContactFinder.findContact(chatterId)

        if (contact?.first.isNullOrEmpty()) {
            ClubPresenter.fetchClubList()
            contact = ContactFinder.findContact(chatterId)
        }
        RealmHelper.execute(RealmProvider.getRealm()) { realm: Realm ->
            val messageSummaryObject = realm.a(MessageSummaryObject::class.java).a("id", chatterId).i()
            if (messageSummaryObject != null) {
                messageSummaryObject.subCategory = contentType
                messageSummaryObject.summary = summary
                messageSummaryObject.date = TimeUtils.string2Date(newDate, DateUtils.getDefaultFormat()) ?: Date()
                messageSummaryObject.label = contact?.first ?: ""
                messageSummaryObject.iconUrl = contact?.second ?: ""
                messageSummaryObject.count++
            } else {
                val dbMessageSummaryObject = realm.a(MessageSummaryObject::class.java, chatterId)
                dbMessageSummaryObject.category = chatType.toString()
                dbMessageSummaryObject.subCategory = contentType
                dbMessageSummaryObject.summary = summary
                dbMessageSummaryObject.date = TimeUtils.string2Date(newDate, DateUtils.getDefaultFormat()) ?: Date()
                dbMessageSummaryObject.label = contact?.first ?: ""
                dbMessageSummaryObject.iconUrl = contact?.second ?: ""
                dbMessageSummaryObject.count++
            }
        }
    }

    fun saveMessage(message: ChatMessage) {
        message.let {
            saveMessage(
                    it.oppositeId,
                    it.msgTime,
                    it.participant,
                    it.content,
                    it.contentType,
                    "",
                    0,
                    0,
                    it.chatType
            )
        }
    }

    fun updateMessageLabel(id: String, label: String) {
        RealmHelper.execute(
                RealmProvider.getRealm(),
                SetMessageSummaryAction(id, label)
        )
    }

    fun saveMessage(message: MessageSummaryObject) {
        saveMessage(listOf(message))
    }

    fun saveMessage(messages: List<MessageSummaryObject>) {
        RealmHelper.execute(RealmProvider.getRealm()) { realm ->
            messages.forEach { messageSummary ->
                updateMessageSummary(realm, messageSummary)
            }
        }
    }

    fun deleteMessageById(id: String) {
        RealmHelper.execute(RealmProvider.getRealm()) { realm: Realm ->
            realm.a(MessageSummaryObject::class.java)
                .a("id", id)
                .f()
                .d()
        }
    }

    fun deleteMessageCategory(id: String) {
        RealmHelper.execute(RealmProvider.getRealm()) { realm: Realm ->
            realm.a(MessageSummaryObject::class.java)
                .a("id", id)
                .f()
                .d()
        }
    }

    fun topMessage(id: String, top: Boolean) {
        RealmHelper.execute(RealmProvider.getRealm()) { realm ->
            val messageSummaryObject = realm.a(MessageSummaryObject::class.java)
                    .a("id", id).i()
            messageSummaryObject?.topMessage = top
        }
    }

    private fun getSummaryMessageId(summary: MessageSummaryObject): String {
        return getCategoryId(summary.category)
    }

    // Summary categories are stored under an id prefixed with "summary".
    internal fun getCategoryId(category: String): String {
        return if (category == "EMAIL" || category == "ZYXW" || category == "ZYGG" || category == "OA") {
            "summary$category"
        } else {
            category
        }
    }

    internal fun updateMessageSummary(realm: Realm, message: MessageSummaryObject) {
        val summaryMessageId = getSummaryMessageId(message)
        val rl = realm.a(MessageSummaryObject::class.java).a("id", summaryMessageId).i()
        if (rl != null) {
            rl.summary = message.summary
            rl.date = message.date
            rl.iconUrl = message.iconUrl
            rl.count++
        } else {
            realm.a(MessageSummaryObject::class.java, summaryMessageId).apply {
                this.summary = message.summary
                this.date = message.date
                this.label = message.label
                this.iconUrl = message.iconUrl
                this.count++
            }
        }
    }

    internal fun updateMessageCount(realm: Realm, summaryId: String, count: Int) {
        val rl2 = realm.a(MessageSummaryObject::class.java).a("id", summaryId).i()
        rl2?.count = count
    }

    fun updateMessageCount(messageCategoryId: String, count: Int) {
        RealmHelper.execute(RealmProvider.getRealm(), SaveMessageAction(messageCategoryId, count))
    }

    fun modifyMessageCount(category: String, delta: Int) {
        RealmHelper.execute(RealmProvider.getRealm()) {
            it.a(MessageSummaryObject::class.java).a("id", getCategoryId(category)).i()?.let { summary ->
                summary.count = summary.count + delta
            }
        }
    }
}
