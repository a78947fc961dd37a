/*
 * Converts chat data between shapes: group and club records become ContentValues rows keyed by
 * upper-case column names, and a stored message summary becomes a ChatConversation. It also picks
 * a default avatar drawable for a summary and builds a one-line preview text from a raw message
 * body and its content type.
 */
package com.zaltavio.hbzy.chat.util

import android.content.ContentValues
import com.alibaba.fastjson.JSON
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.chat.ContactFinder
import com.zaltavio.hbzy.chat.smack.ChatContact
import com.zaltavio.hbzy.chat.smack.ChatConversation
import com.zaltavio.hbzy.chat.smack.ChatRoomInfo
import com.zaltavio.hbzy.chat.smack.Content
import com.zaltavio.hbzy.chat.smack.MessageTypes
import com.zaltavio.hbzy.database.msg.MessageSummaryObject
import com.zaltavio.hbzy.group.entities.ClubEntity
import com.zaltavio.hbzy.newcontact.Employee

//ChatRoomInfo转ContentValues
fun ChatRoomInfo.toContentValues() = ContentValues().apply {
    put("GROUPID", roomId)
    put("GROUPNAME", roomName)
    put("GROUPTYPE", memberCount)
    put("ANNONCEMENT", avatar)
    put("CREATOR", description)
    put("AVATAR", notice)
}

//ClubEntity转ContentValues
fun ClubEntity.toContentValues() = ContentValues().apply {
    put("GROUPID", clubid)
    // A clubtype of exactly "0001" stores group type 1; any other value, null included, stores 2.
    put("GROUPTYPE" , if (clubtype== "0001") 1 else 2)
    put("GROUPNAME", clubname)
    put("AVATAR", icon)
    put("ANNONCEMENT", clubnote)
    put("CREATTIME", creattime)
}


//消息摘要转ChatConversation
fun MessageSummaryObject.toChatConversation(): ChatConversation {
    val conversation = ChatConversation()
    conversation.newestMsgContent = this.summary
    val contact = ChatContact(this.id, this.label)
    // Only the category "im_group" marks the contact as chat type 1; every other category, null
    // included, gives 0.
    contact.chatType = if (this.category == "im_group") 1 else 0
    contact.setAvatar(this.iconUrl)
    conversation.opposite = contact
    return conversation
}

/**
 * 获取默认头像
 */
fun MessageSummaryObject.getDefaultAvatarResId(): Int {
    if (isChatMessage()) {
        // 此处需要反向查询下，私聊对象的用户角色
        val it = ContactFinder.findEmployee(id)
        // If no employee is found for this id, control falls past the other branches to the
        // generic login avatar at the end.
        if (it != null) {
            return Employee.getDefaultAvatarResId(it.userRole())
        }
    } else if (isGroupMessage()) {
        return R.drawable.qun_icon
    } else if (isTeamMessage()) {
        return R.drawable.taolunzutubiao_icon
    }
    return R.drawable.login_default_avatar
}

/**
 * 通过消息内容获取消息摘要
 */
fun getMessageSummary(messageContent: String, contentType: String): String {
    var content = "";
    // Each non-text type gets a fixed bracketed label, and its body is never parsed.
    if (contentType == MessageTypes.commandType()) {
        content = "[指令]"
    } else if (contentType == MessageTypes.imageType()) {
        content = "[图片]"
    } else if (contentType == MessageTypes.voiceType()) {
        content = "[语音]"
    } else if (contentType == MessageTypes.fileType()) {
        content = "[文件]"
    } else if (contentType == MessageTypes.locationType()) {
        content = "[位置]"
    } else if (contentType == MessageTypes.videoCallType()) {
        content = "[视频通话]"
    } else {
        var datas: List<Content>? = null

        // The body is tried as a JSON array of Content. Parse failures are caught and ignored, so
        // plain text such as "hello" leaves datas null.
        try {
            datas = JSON.parseArray(messageContent, Content::class.java)
        } catch (e: Throwable) {

        }
        // For [{"title":"Hi"}] the preview is "Hi". When parsing failed, the array is empty or the
        // first title is null, the raw body is returned unchanged.
        content = if (datas == null) messageContent else datas.firstOrNull()?.title ?: messageContent
    }

    return content

}
