/*
 * Keeps Realm-stored MessageSummaryObject rows, which are summaries for single chats and for
 * message categories, and answers queries over them. Query methods that take a Realm return live
 * RealmResults tied to that caller-owned instance. The others open a Realm through RealmProvider
 * and close it with use, so they return detached copies or mapped objects instead. Writes go
 * through RealmHelper.execute, either with a lambda or with an action object. Chat rows are keyed
 * by the other party's id, while category rows are keyed by getCategoryId, and each save raises a
 * row's count, which can later be set or shifted.
 */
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
import com.ixmelor.android.util.DateUtils
import com.zaltavio.realm.RealmHelper
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.util.Date

object MessageCenter {
    /**
     * Matches only category rows, whose ids begin with "summary" (for example "summaryEMAIL").
     */
    fun queryAllMessages(realm: Realm): RealmResults<MessageSummaryObject> {
        return realm.where(MessageSummaryObject::class.java).beginsWith("id", "summary").findAll()
    }

    /**
     * Pinned rows come back in ascending position order, with the sort applied to the found
     * results.
     */
    fun queryTopMessages(realm: Realm): RealmResults<MessageSummaryObject> {
        return realm.where(MessageSummaryObject::class.java)
            .equalTo("topMessage", true)
            .findAll()
            .sort("position", Sort.ASCENDING)
    }

    /**
     * Returns every unpinned row, newest first, whatever its id, so category rows can appear
     * alongside chat rows.
     */
    fun queryLatestMessages(realm: Realm): RealmResults<MessageSummaryObject> {
        return realm.where(MessageSummaryObject::class.java)
            .equalTo("topMessage", false)
            .findAll()
            .sort("date", Sort.DESCENDING)
    }

    fun queryConversations(): List<ChatConversation> {
        RealmProvider.getRealm().use { realm ->
            return realm.where(MessageSummaryObject::class.java).not()
                .beginGroup()
                .beginsWith("id", "summary").or()
                .contains("id", "FRIENDS")
                .endGroup()
                .findAll()
                .sort("date", Sort.DESCENDING).map { s: MessageSummaryObject ->
                    s.toChatConversation()
                }
        }
    }

    fun queryMessagesByCategory(realm: Realm, category: String): RealmResults<MessageSummaryObject> {
        // Category is compared as a stored string, and saveMessage stores chatType.toString(), so
        // chat type 1 is found with "1".
        return realm.where(MessageSummaryObject::class.java)
            .equalTo("category", category)
            .findAll()
            .sort("date", Sort.DESCENDING)
    }

    fun queryMessagesById(messageId: String): MessageSummaryObject? {
        RealmProvider.getRealm().use { realm ->
            val messageSummaryObject =
                realm.where(MessageSummaryObject::class.java).equalTo("id", messageId).findFirst()
            return if (messageSummaryObject != null) {
                // copyFromRealm gives an unmanaged copy that stays readable after use closes the
                // Realm. Null is returned when no row has this id.
                realm.copyFromRealm(messageSummaryObject)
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
        val summary = getMessageSummary(newContent, contentType)
        var contact = ContactFinder.findContact(chatterId)

        // When the lookup yields no name, either because the contact is null or its first value is
        // empty, the club list is fetched and the lookup is repeated once. Label and icon then
        // fall back to "" if still missing.
        if (contact?.first.isNullOrEmpty()) {
            ClubPresenter.fetchClubList()
            contact = ContactFinder.findContact(chatterId)
        }
        RealmHelper.execute(RealmProvider.getRealm()) { realm: Realm ->
            val messageSummaryObject = realm.where(MessageSummaryObject::class.java).equalTo("id", chatterId).findFirst()
            if (messageSummaryObject != null) {
                messageSummaryObject.subCategory = contentType
                messageSummaryObject.summary = summary
                // If newDate cannot be parsed with the default format, the current time is stored
                // instead.
                messageSummaryObject.date = TimeUtils.string2Date(newDate, DateUtils.getDefaultFormat()) ?: Date()
                messageSummaryObject.label = contact?.first ?: ""
                messageSummaryObject.iconUrl = contact?.second ?: ""
                // An existing row keeps its category and gains one in count per saved message.
                messageSummaryObject.count++
            } else {
                // A new row is created with chatterId as primary key, its category set from
                // chatType, and its count raised once from the default.
                val dbMessageSummaryObject = realm.createObject(MessageSummaryObject::class.java, chatterId)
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
            // Passes an empty maxId and zeros for unread and sort.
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

    /**
     * All given messages are folded within a single RealmHelper.execute call, each into the row
     * for its category.
     */
    fun saveMessage(messages: List<MessageSummaryObject>) {
        RealmHelper.execute(RealmProvider.getRealm()) { realm ->
            messages.forEach { messageSummary ->
                updateMessageSummary(realm, messageSummary)
            }
        }
    }

    /**
     * Deletes by exact id, so a missing id deletes nothing.
     */
    fun deleteMessageById(id: String) {
        RealmHelper.execute(RealmProvider.getRealm()) { realm: Realm ->
            realm.where(MessageSummaryObject::class.java)
                .equalTo("id", id)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    fun deleteMessageCategory(id: String) {
        // The id is used as given and is not passed through getCategoryId, so callers must supply
        // the full stored id.
        RealmHelper.execute(RealmProvider.getRealm()) { realm: Realm ->
            realm.where(MessageSummaryObject::class.java)
                .equalTo("id", id)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    fun topMessage(id: String, top: Boolean) {
        RealmHelper.execute(RealmProvider.getRealm()) { realm ->
            val messageSummaryObject = realm.where(MessageSummaryObject::class.java)
                    .equalTo("id", id).findFirst()
            // Does nothing when no row has this id.
            messageSummaryObject?.topMessage = top
        }
    }

    private fun getSummaryMessageId(summary: MessageSummaryObject): String {
        return getCategoryId(summary.category)
    }

    // Summary categories are stored under an id prefixed with "summary".
    internal fun getCategoryId(category: String): String {
        // For example, "OA" becomes "summaryOA", while "1" stays "1".
        return if (category == "EMAIL" || category == "ZYXW" || category == "ZYGG" || category == "OA") {
            "summary$category"
        } else {
            category
        }
    }

    /**
     * If the category row exists, it takes the message's summary, date and icon, keeps its own
     * label, and gains one in count. If it is missing, it is created with the message's category
     * and label as well.
     */
    internal fun updateMessageSummary(realm: Realm, message: MessageSummaryObject) {
        val summaryMessageId = getSummaryMessageId(message)
        val rl = realm.where(MessageSummaryObject::class.java).equalTo("id", summaryMessageId).findFirst()
        if (rl != null) {
            rl.summary = message.summary
            rl.date = message.date
            rl.iconUrl = message.iconUrl
            rl.count++
        } else {
            realm.createObject(MessageSummaryObject::class.java, summaryMessageId).apply {
                this.category = message.category
                this.summary = message.summary
                this.date = message.date
                this.label = message.label
                this.iconUrl = message.iconUrl
                this.count++
            }
        }
    }

    internal fun updateMessageCount(realm: Realm, summaryId: String, count: Int) {
        // Sets an absolute count and does nothing if no row has summaryId.
        val rl2 = realm.where(MessageSummaryObject::class.java).equalTo("id", summaryId).findFirst()
        rl2?.count = count
    }

    fun updateMessageCount(messageCategoryId: String, count: Int) {
        // The id goes to SaveMessageAction unchanged, with no "summary" prefixing.
        RealmHelper.execute(RealmProvider.getRealm(), SaveMessageAction(messageCategoryId, count))
    }

    fun modifyMessageCount(category: String, delta: Int) {
        RealmHelper.execute(RealmProvider.getRealm()) {
            // Adds delta to the row for the category's prefixed id, so count 5 with delta -2 gives
            // 3. No bound is applied, so delta -7 on count 5 stores -2, and a missing row is
            // skipped.
            it.where(MessageSummaryObject::class.java).equalTo("id", getCategoryId(category)).findFirst()?.let { summary ->
                summary.count = summary.count + delta
            }
        }
    }
}
