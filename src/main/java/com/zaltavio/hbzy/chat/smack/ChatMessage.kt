/*
 * Holds one chat message: its ids, direction, chat type, send status, time string and a JSON
 * content string. Assigning `content` stores the value after `ChatUtils.subFrontSet` and
 * immediately re-parses it into `contents` with fastjson. `getSingleContent` parses on demand when
 * `contents` is still null. Assigning `contentType` maps the numeric codes "0" to "5" to
 * `MessageTypes` values. Messages sort by `msgTime`, and equality prefers `index` when both sides
 * have one.
 */
package com.zaltavio.hbzy.chat.smack

import com.zaltavio.hbzy.chat.util.ChatUtils

/**
 * Integer fields such as `direct`, `chatType` and `status` values line up with the `des` codes of
 * the nested enums.
 */
class ChatMessage(content: String = "", type: String = "") : Comparable<ChatMessage> {

    var source: String? = null

    var msgId: String

    var sessionId: String? = null
    var uid: String? = null

    var index: Int = 0
    var direct: Int = 0
    var groupId: String
    var participant: String

    var chatType: Int = ChatType.Chat.des

    var contentType: String = ""
        set(type) {
            field = getNewContentType(type)
        }

    /**
     * The constructor argument goes straight into the backing field, so the setter is skipped
     * here: that value is not passed through `subFrontSet` and `contents` stays null until
     * `getSingleContent` is called.
     */
    var content: String = content
        set(value) {
            field = ChatUtils.subFrontSet(value)
            // Clearing first means a parse that throws leaves `contents` null instead of keeping
            // the list from the previous content.
            contents = null
            try {
                if (contents == null) {
                    contents = com.alibaba.fastjson.JSONArray.parseArray(this.content, Content::class.java)
                }
            } catch (e: Exception) {
            }

        }
    var flag: Int = 0

    var status: Status = Status.CREATE
    @Transient
    var isUnread: Boolean = true

    var msgTime: String

    var remark: String

    /**
     * Only the `content` setter and `getSingleContent` fill this; it stays null when the JSON
     * cannot be parsed.
     */
    var contents: List<Content>? = null
        private set

    var conversationId: Long = 0
    var _id: Long = 0

    /**
     * `FAGFLAG` is 1, so this is true only when `flag` is 1.
     */
    val isFlag: Boolean
        get() = flag == FAGFLAG

    val isFromMe: Boolean
        get() = direct == Direct.SEND.des

    val isReceivedMessage: Boolean
        get() = direct == 1

    val isGroupMessage: Boolean
        get() = chatType == ChatType.GroupChat.des

    val isTeamMessage: Boolean
        get() = chatType == ChatType.TeamChat.des

    val isChatMessage: Boolean
        get() = chatType == ChatType.Chat.des

    enum class ChatType private constructor(val des: Int) {
        Chat(0), GroupChat(1), AppChat(2), TeamChat(3)
    }

    enum class Direct private constructor(val des: Int) {
        SEND(0), RECEIVE(1)
    }

    enum class Status private constructor(val des: Int) {
        SUCCESS(1), FAIL(-1), INPROGRESS(2), CREATE(0)
    }


    val isThirdMsg: Boolean
        get() = MessageTypes.firstThirdMsgType() == contentType || MessageTypes.secondThirdMsgType() == contentType
                || MessageTypes.lastThirdMsgType() == contentType

    /**
     * One-to-one chats identify the other side by `participant`; group, team and app chats use
     * `groupId`.
     */
    val oppositeId: String
        get() = if (chatType == ChatType.Chat.des) participant else groupId

    /**
     * Parses the contents lazily and returns the first one, or null if there is none.
     */
    fun getSingleContent(): Content? {
        if (contents == null) {
            try {
                contents = com.alibaba.fastjson.JSONArray.parseArray(this.content, Content::class.java)
            } catch (e: Exception) {
            }

        }
        // An empty JSON array gives null, just like a parse failure.
        return if (contents == null || contents!!.isEmpty()) null else contents!![0]
    }

    /**
     * Runs after the property initializers, so the `contentType` assignment goes through its
     * setter; for example, type "2" is stored as `MessageTypes.contentTypeForCode2()`.
     */
    init {
        this.contentType = type
        status = Status.CREATE
        msgId = ""
        index = 0
        direct = 0
        participant = ""
        chatType = 0
        groupId = ""
        remark = ""
        msgTime = ""
    }

    /**
     * Maps the numeric content type codes to the current content types.
     */
    private fun getNewContentType(contentType: String): String {
        when (contentType) {
            "0" -> return MessageTypes.contentTypeForCode0()
            "1" -> return MessageTypes.contentTypeForCode1()
            "2" -> return MessageTypes.contentTypeForCode2()
            "3" -> return MessageTypes.contentTypeForCode3()
            "4" -> return MessageTypes.contentTypeForCode4()
            "5" -> return MessageTypes.contentTypeForCode5()
            else -> return contentType
        }
    }

    override operator fun compareTo(another: ChatMessage): Int {
        // This is a plain string comparison, so it orders messages by time only when all `msgTime`
        // values share one fixed-width format; an empty `msgTime` sorts first.
        return msgTime.compareTo(another.msgTime)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o)
            return true
        if (o == null)
            return false
        if (o !is ChatMessage)
            return false
        // When both indexes are nonzero, only they count: indexes 5 and 5 are equal even if the
        // `msgId` values differ. If either index is 0, `msgId` and `participant` must both match.
        return if (index != 0 && o.index != 0) index == o.index else msgId == o.msgId &&
                participant == o.participant
    }


    override fun hashCode(): Int {
        var result = 31 + msgId.hashCode()
        result = 31 * result + if (sessionId != null) sessionId!!.hashCode() else 0
        result = 31 * result + if (uid != null) uid!!.hashCode() else 0
        result = 31 * result + content.hashCode()
        result = 31 * result + remark.hashCode()
        result = 31 * result + participant.hashCode()
        result = 31 * result + groupId.hashCode()
        return result
    }

    override fun toString(): String {
        return ("ChatMessage{"
                + "contentType='" + contentType + '\''
                + ", direct=" + direct
                + ", status=" + status
                + ", msgTime='" + msgTime + '\''
                + ", sessionId='" + sessionId + '\''
                + ", uid='" + uid + '\''
                + ", index=" + index
                + ", source='" + source + '\''
                + ", content='" + content + '\''
                + ", msgId='" + msgId + '\''
                + ", remark='" + remark + '\''
                + ", participant='" + participant + '\''
                + ", chatType=" + chatType
                + ", groupId='" + groupId + '\''
                + ", conversationId=" + conversationId
                + ", flag=" + flag
                + ", _id=" + _id
                + ", unread=" + isUnread
                + ", contents=" + contents
                + '}'.toString() + "")
    }

    companion object {
        val FAGFLAG = 1

        /**
         * Any code outside -1 to 2, for example 7, is treated as `FAIL`.
         */
        fun getStatus(status: Int): Status {
            when (status) {
                -1 -> return Status.FAIL
                0 -> return Status.CREATE
                1 -> return Status.SUCCESS
                2 -> return Status.INPROGRESS
                else -> return Status.FAIL
            }
        }

        /**
         * 0, negative values and any unknown code all fall back to `Chat`.
         */
        fun getChatType(type: Int): ChatType {
            when (type) {
                1 -> return ChatType.GroupChat
                2 -> return ChatType.AppChat
                3 -> return ChatType.TeamChat
                else -> return ChatType.Chat
            }
        }
    }
}
