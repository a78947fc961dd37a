/*
 * Stores a Realm-persisted, Parcelable record that summarizes one message category: a category
 * code, an icon path, a label, summary text, a message count, an update time, a top flag and a
 * position. The accessors derive display values from these fields: they map the category code to a
 * chat type and resolve relative icon paths against the server URL. writeToParcel and the
 * secondary constructor must keep the same field order, and CREATOR rebuilds instances through
 * that constructor. Equality and hashing depend on id alone.
 */
package com.zaltavio.hbzy.database.msg

import android.os.Parcel
import android.os.Parcelable
import com.ixmelor.android.AppConfig
import com.zaltavio.hbzy.chat.smack.ChatMessage
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * 1、消息概要信息的基类
 * 2、message_category对应的实体类
 */
open class MessageSummaryObject(
        @PrimaryKey var id: String = "",
        var category: String = "", //0=一对一 | 1=群组 | 2=系统消息 | 3=班组状态
        var subCategory: String = "",
        var iconUrl: String = "",
        var label: String = "",
        var summary: String = "",
        var count: Int = 0,
        var date: Date = Date(),
        var topMessage: Boolean = false,
        var position: Int = 0) : RealmObject(), Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them. Each `!!` throws if a null string
     * was written, and topMessage comes back true only when the stored int is 1.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readSerializable() as Date,
            1 == source.readInt(),
            source.readInt()
    )

    /**
     * 获取id
     */
    fun getMessageCategoryId(): String {
        // Strips a trailing "summary" only when it is present, so "42summary" yields "42" and "42"
        // stays "42".
        return this.id.removeSuffix("summary")
    }

    /**
     * 获取图标网址
     */
    fun getMessageCategoryIconUrl(): String? {
        // An empty path gives null. Values starting with "http" (this also covers "https") pass
        // through unchanged. Anything else, such as "/img/a.png", is appended to the server URL
        // from AppConfig.
        return if (this.iconUrl.isEmpty()) {
            null
        } else if (this.iconUrl.startsWith("http")) {
            this.iconUrl
        } else {
            AppConfig.getServerUrl() + this.iconUrl
        }
    }

    /**
     * 获取标签
     */
    fun getMessageCategoryLabel(): String {
        return this.label
    }

    /**
     * 获取概要
     */
    fun getMessageSummary(): String {
        return this.summary
    }

    /**
     * 获取消息条数
     */
    fun getMessageCount(): Int {
        return this.count
    }

    /**
     * 获取消息更新时间
     */
    fun getMessageUpdateTime(): Date {
        return this.date
    }

    /**
     * 是否为概要消息
     */
    fun isSummaryMessage(): Boolean {
        // True only for the codes "0" through "3". Any other string, including an empty one, gives
        // false.
        return listOf("0", "1", "2", "3").contains(this.category)
    }

    /**
     * 是否为1对1聊天
     */
    fun isChatMessage(): Boolean {
        return this.category == "0"
    }

    /**
     * 是否为群组消息
     */
    fun isGroupMessage(): Boolean {
        return this.category == "1"
    }

    /**
     * 是否为班组消息
     */
    fun isTeamMessage(): Boolean {
        return this.category == "3"
    }

    /**
     * 获取分类
     */
    fun getChatType(): ChatMessage.ChatType {
        // Category "2" and any unrecognized code both fall through to AppChat.
        return when (this.category) {
            "0" -> ChatMessage.ChatType.Chat
            "1" -> ChatMessage.ChatType.GroupChat
            "3" -> ChatMessage.ChatType.TeamChat
            else -> ChatMessage.ChatType.AppChat
        }
    }

    override fun equals(other: Any?): Boolean {
        // Two objects with the same id are equal even when their other fields differ, which
        // matches hashCode and the id primary key.
        return other is MessageSummaryObject && other.id == this.id
    }

    override fun hashCode(): Int {
        return this.id.hashCode()
    }

    override fun toString(): String {
        return "MessageSummaryObject(id='$id', category='$category', subCategory='$subCategory', iconUrl='$iconUrl', label='$label', summary='$summary', count=$count, date=$date, topMessage=$topMessage, position=$position)"
    }


    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(category)
        writeString(subCategory)
        writeString(iconUrl)
        writeString(label)
        writeString(summary)
        writeInt(count)
        writeSerializable(date)
        // Encodes the boolean as 1 or 0, which the Parcel constructor decodes.
        writeInt((if (topMessage) 1 else 0))
        writeInt(position)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageSummaryObject> = object : Parcelable.Creator<MessageSummaryObject> {
            override fun createFromParcel(source: Parcel): MessageSummaryObject = MessageSummaryObject(source)
            override fun newArray(size: Int): Array<MessageSummaryObject?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
