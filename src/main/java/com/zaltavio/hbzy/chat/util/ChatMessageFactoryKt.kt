/*
 * Builds ChatMessage objects for outgoing text, image, file and voice messages, and for messages
 * received live or loaded from history. Outgoing builders stamp source "MOBILE", direction SEND,
 * flag 0, the current display time, a compact timestamp as msgId and a random index. Receive and
 * history builders take msgId and time from their arguments, mark source "SERVER", and decide
 * direction by comparing the sender or conversation id with the local uid. Group and team chats
 * keep the group in groupId and the sender in participant, while single chats keep the other party
 * in participant.
 */
package com.zaltavio.hbzy.chat.util

import com.ixmelor.android.util.DateUtils
import com.zaltavio.hbzy.chat.smack.ChatMessage
import com.zaltavio.hbzy.chat.smack.ChatMessage.ChatType
import com.zaltavio.hbzy.chat.smack.ChatMessage.Direct
import com.zaltavio.hbzy.chat.smack.ChatMessage.Status
import com.zaltavio.hbzy.chat.smack.MessageTypes
import org.apache.commons.lang.math.RandomUtils
import timber.log.Timber
import java.util.Date

//文字消息
fun createTxtMsg(
    sessionId: String,
    uid: String,
    to: String,
    content: String,
    type: String,
    chatType: Int
): ChatMessage {
    val message: ChatMessage = ChatMessage(content, type)
    message.source = "MOBILE"
    message.uid = uid
    // In group or team chats, "to" is the group id and participant is the local user. Otherwise
    // participant is the recipient.
    if (ChatType.GroupChat.des == chatType || ChatType.TeamChat.des == chatType) {
        message.groupId = to
        message.participant = uid
    } else {
        message.participant = to
    }
    message.sessionId = sessionId
    message.chatType = chatType
    message.msgTime = DateUtils.toDisplayDateTime(Date())
    message.direct = Direct.SEND.des
    message.flag = 0
    // msgId is only the current compact timestamp, so messages built within the same tick of that
    // clock get equal ids. The index is a random value from 0 to 99998.
    val msgIndex = RandomUtils.nextInt(99999)
    val thisTime = DateUtils.nowCompact()
    message.msgId = thisTime
    message.index = msgIndex
    return message
}

//图片消息
fun createSendImageMsg(
    sessionId: String,
    uid: String,
    to: String,
    content: String,
    chatTye: Int,
    path: String
): ChatMessage {
    val message: ChatMessage = ChatMessage(content, MessageTypes.imageType())
    message.source = "MOBILE"
    message.uid = uid
    message.sessionId = sessionId
    if (ChatType.GroupChat.des == chatTye || ChatType.TeamChat.des == chatTye) {
        message.groupId = to
        message.participant = uid
    } else {
        message.participant = to
    }
    message.chatType = chatTye
    // remark carries the local path of the media being sent. The same holds for the file and voice
    // builders.
    message.remark = path
    message.msgTime = DateUtils.toDisplayDateTime(Date())
    message.direct = Direct.SEND.des
    message.flag = 0
    val msgIndex = RandomUtils.nextInt(99999)
    val thisTime = DateUtils.nowCompact()
    Timber.d(thisTime)
    val msgId = thisTime
    message.msgId = msgId
    message.index = msgIndex
    return message
}

//文件消息
fun createSendFileMsg(
    sessionId: String,
    uid: String,
    to: String,
    content: String,
    chatType: Int,
    path: String
): ChatMessage {
    val message: ChatMessage = ChatMessage(content, MessageTypes.fileType())
    message.source = "MOBILE"
    message.uid = uid
    message.sessionId = sessionId
    if (ChatType.GroupChat.des == chatType || ChatType.TeamChat.des == chatType) {
        message.groupId = to
        message.participant = uid
    } else {
        message.participant = to
    }
    message.chatType = chatType
    message.remark = path
    message.msgTime = DateUtils.toDisplayDateTime(Date())
    message.direct = Direct.SEND.des
    message.flag = 0
    val msgIndex = RandomUtils.nextInt(99999)
    val thisTime = DateUtils.nowCompact()
    message.msgId = thisTime
    message.index = msgIndex
    return message
}

//语音消息
fun createSendVoiceMsg(
    sessionId: String,
    uid: String,
    to: String,
    content: String,
    chatType: Int,
    path: String
): ChatMessage {
    val message: ChatMessage = ChatMessage(content, MessageTypes.voiceType())
    message.source = "MOBILE"
    message.uid = uid
    message.sessionId = sessionId
    if (ChatType.GroupChat.des == chatType || ChatType.TeamChat.des == chatType) {
        message.groupId = to
        message.participant = uid
    } else {
        message.participant = to
    }
    message.chatType = chatType
    message.remark = path
    message.msgTime = DateUtils.toDisplayDateTime(Date())
    message.direct = Direct.SEND.des
    message.flag = 0
    val msgIndex = RandomUtils.nextInt(99999)
    val thisTime = DateUtils.nowCompact()
    message.msgId = thisTime
    message.index = msgIndex
    return message
}


/**
 * A message whose sender equals "to" is addressed to oneself, so logType decides direction:
 * "MOBILE" gives SEND and anything else gives RECEIVE. Otherwise, with uid "a", sender "a" and to
 * "b", participant becomes "b" and direction SEND. With sender "c", participant stays "c" and
 * direction is RECEIVE.
 */
fun creatReceiveMsg(
    uid: String,
    msgId: String,
    sender: String,
    to: String,
    content: String,
    sendTime: String,
    type: String,
    chatType: Int,
    logType: String
): ChatMessage {
    val message: ChatMessage = ChatMessage(content, type)
    message.msgId = msgId
    message.source = "SERVER"
    message.participant = sender
    message.msgTime = sendTime
    message.flag = 0
    message.chatType = chatType
    message.uid = uid
    if (sender == to) {
        if ("MOBILE" == logType) {
            message.direct = Direct.SEND.des
        } else {
            message.direct = Direct.RECEIVE.des
        }
    } else {
        if (sender == uid) {
            message.participant = to
            message.direct = Direct.SEND.des
        } else {
            message.direct = Direct.RECEIVE.des
        }
    }
    return message
}


/**
 * This shorter variant sets no chatType, uid or groupId. Direction is SEND only when the sender is
 * the local uid.
 */
fun creatReceiveMsg(
    uid: String,
    msgId: String,
    sender: String,
    content: String,
    sendTime: String,
    type: String
): ChatMessage {
    val receiveMessage: ChatMessage = ChatMessage(content, type)
    receiveMessage.msgId = msgId
    receiveMessage.source = "SERVER"
    receiveMessage.participant = sender
    receiveMessage.msgTime = sendTime
    receiveMessage.flag = 0
    if (uid == sender) {
        receiveMessage.direct = Direct.SEND.des
    } else {
        receiveMessage.direct = Direct.RECEIVE.des
    }
    return receiveMessage
}

/**
 * History messages are always marked SUCCESS and keep the flag passed in, unlike live builders,
 * which reset flag to 0.
 */
fun creatHistoryMsg(
    uid: String,
    conversationId: Long,
    msgId: String,
    sender: String,
    commid: String,
    chatType: Int,
    content: String,
    sendTime: String,
    flag: Int,
    type: String,
    logType: String
): ChatMessage {
    val message: ChatMessage = ChatMessage(content, type)
    message.msgId = msgId
    message.conversationId = conversationId
    message.source = "SERVER"
    message.chatType = chatType
    message.flag = flag
    message.status = Status.SUCCESS
    // When the conversation id equals the local uid, the sender check cannot tell direction, so
    // logType "MOBILE" is what marks SEND.
    if (uid == commid) {
        if (("MOBILE") == logType) {
            message.direct = Direct.SEND.des
        } else {
            message.direct = Direct.RECEIVE.des
        }
    } else if (uid == sender) {
        message.direct = Direct.SEND.des
    } else {
        message.direct = Direct.RECEIVE.des
    }

    // Single and app chats store commid as participant. Every other chat type treats commid as the
    // group id and the sender as participant.
    if (ChatType.Chat.des == chatType || ChatType.AppChat.des == chatType) {
        message.participant = commid
    } else {
        message.groupId = commid
        message.participant = sender
    }
    message.msgTime = sendTime
    return message
}

// 收到的单聊或 APP 消息 (SendMsg, SendTMsg)：sender 发给 to
fun creatReceiveClubMsg(
    uid: String,
    msgId: String,
    sender: String,
    to: String,
    content: String,
    sendTime: String,
    type: String,
    chatType: Int,
    single: Any?
): ChatMessage = creatReceiveMsg(uid, msgId, sender, to, content, sendTime, type, chatType, "")
