/*
 * Converts chat and system messages between IMSystemMessage, the stored MessageSummaryObject and
 * PushMessage forms. Content strings from a ChatMsgCount or IMRecEntity are parsed into IMBody
 * entries. Each entry becomes an IMSystemMessage that shares its envelope's id, sender and send
 * date. Summaries map to and from push messages, and getMessageTypeBySender picks the push type
 * from the OA, news, notice and email flags. Parse failures are logged and give null instead of
 * throwing.
 */
package com.zaltavio.hbzy.chat.service

import com.alibaba.fastjson.JSON
import com.orhanobut.logger.Logger
import com.ixmelor.android.AppConfig
import com.ixmelor.android.GsonUtils
import com.zaltavio.hbzy.chat.smack.ChatHistoryMsg
import com.zaltavio.hbzy.chat.smack.ChatMsgCount
import com.zaltavio.hbzy.chat.smack.IMRecEntity
import com.zaltavio.hbzy.database.msg.MessageSummaryObject
import com.zaltavio.hbzy.mqtt.PushMessage
import timber.log.Timber

/**
 * @Description 消息转换
 */
/**
 * 判断系统消息类型
 *
 * @param imSystemMessage 系统消息
 * @return [PushMessage.MessageContent.pushType]
 */
fun getMessageTypeBySender(imSystemMessage: IMSystemMessage): String {
    return if (imSystemMessage.isOaMessage) {
        when (imSystemMessage.oaType) {
            "toread" -> "toread"
            "todo" -> "todo"
            "apply" -> "apply"
            else -> ""
        }
    } else {
        // The flags are tested in order, so the first true one wins: a message flagged both news
        // and notice gives "ZYXW".
        when {
            imSystemMessage.isNews -> "ZYXW"
            imSystemMessage.isNotice -> "ZYGG"
            imSystemMessage.isEmail -> "mail"
            else -> ""
        }
    }
}

fun IMSystemMessage.toMessageSummaryObject(): MessageSummaryObject {
    return MessageSummaryObject().also { item ->
        item.id = messageId
        item.category = topic
        item.summary = title
        // The label comes from the topic, so topic "EMAIL" gets the mail label while an unknown
        // topic is shown as is.
        item.label = mapCategoryToLabel(topic)
        item.iconUrl = img
    }
}

/**
 * 分类转换为显示标签，未知分类原样返回
 */
private fun mapCategoryToLabel(category: String): String {
    return when (category) {
        "OA" -> "我的待办"
        "ZYXW" -> "远航新闻"
        "ZYGG" -> "远航公告"
        "EMAIL" -> "邮件"
        else -> category
    }
}

fun PushMessage.toMessageSummaryObject(): MessageSummaryObject {
    return MessageSummaryObject().also { item ->
        item.id = messageId.toString()
        // Null push fields become empty strings, so these summary fields never hold null.
        item.category = pushType ?: ""
        item.subCategory = businessCode ?: ""
        item.summary = messageContent?.content ?: ""
        item.label = sourceCode ?: ""
        item.iconUrl = messageContent?.iconUrl ?: ""
    }
}

/**
 * 数据库数据转换为推送消息
 */
fun MessageSummaryObject.toPushMessage(): PushMessage {
    // The stored id must be a decimal string, because toLong throws otherwise; "42" gives 42L.
    val messageId = id.toLong()
    val content = PushMessage.MessageContent()
    content.pushType = category
    content.businessCode = subCategory
    content.content = summary
    content.sourceCode = label
    content.iconUrl = iconUrl
    return PushMessage(messageId, content)
}

fun ChatMsgCount.toIMSystemMessage(): List<IMSystemMessage>? {
    Timber.d("newestContent ${this.newestContent}")
    return try {
        // Every message built from one envelope shares maxId, senderId and sendDate, and isOpen is
        // true only when the body's isopen is exactly "1".
        this.newestContent.parseMessages()?.map { body ->
            IMSystemMessage(
                    msgId = this.maxId ?: "",
                    userId = this.senderId ?: "",
                    sendDate = this.sendDate ?: "",
                    title = body.title,
                    content = body.content,
                    img = body.img,
                    businessCode = body.businesscode,
                    topic = body.secondcode,
                    sourceCode = body.systemcode,
                    isOpen = body.isopen == "1"
            )
        }
    } catch (e: Throwable) {
        // Callers get null both here and when parsing fails, so null means no usable messages.
        Timber.e(e)
        null
    }
}

fun IMRecEntity.getLatestMsgId(): String? {
    // The literal text "null" counts as a missing id, just like a real null.
    return if (msgId == null || msgId == "null") {
        // Falls back only when mulArg is non-empty and starts with a ChatHistoryMsg; every element
        // is then cast and the id with the largest msgTime is returned.
        if (mulArg.orEmpty().isEmpty() || mulArg?.get(0) !is ChatHistoryMsg) return null
        mulArg?.let { list ->
            list.map { it as ChatHistoryMsg }.sortedByDescending { it.msgTime }.firstOrNull()?.msgId
        }
    } else msgId
}

fun IMRecEntity.toIMSystemMessage(): List<IMSystemMessage>? {
    Timber.d("content ${this.content}")
    return try {
        this.content.parseMessages()?.map { body ->
            IMSystemMessage(
                    msgId = this.msgId ?: "",
                    userId = this.userId ?: "",
                    sendDate = this.sendDate ?: "",
                    title = body.title,
                    content = body.content,
                    img = body.img,
                    businessCode = body.businesscode,
                    topic = body.secondcode,
                    sourceCode = body.systemcode,
                    isOpen = body.isopen == "1"
            )
        }
    } catch (e: Throwable) {
        Timber.e(e)
        null
    }
}

private fun String.parseMessages(): List<IMBody>? {
    return try {
        if (AppConfig.isDebugMode()) Logger.d(this@parseMessages)
        // A JSON array is tried first; a single object fails here and falls to Gson, giving a
        // one-element list.
        JSON.parseArray(this, IMBody::class.java)
    } catch (e: Throwable) {
        try {
            listOf(GsonUtils.gson.fromJson(this, IMBody::class.java))
        } catch (e: Throwable) {
            // Null is returned only when both the array and the single-object parse fail.
            Timber.e(e)
            null
        }
    }
}

fun IMSystemMessage.toPushMessage(): PushMessage {
    // The push message is built from content alone, without a message id.
    return PushMessage(toMessageContent())
}

private fun IMSystemMessage.toMessageContent(): PushMessage.MessageContent {
    return PushMessage.MessageContent().let { item ->
        item.pushType = getMessageTypeBySender(this)
        item.content = this.content
        item.businessCode = this.businessCode
        item.topic = this.topic
        item.sourceCode = this.sourceCode
        item.title = this.title
        item.promptUser = this.promptUser
        item
    }
}
