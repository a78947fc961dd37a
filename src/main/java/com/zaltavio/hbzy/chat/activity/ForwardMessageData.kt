package com.zaltavio.hbzy.chat.activity

import android.os.Parcel
import android.os.Parcelable

/**
 * 要转发的消息：原消息的行号、内容与类型，转发给的聊天对象，以及对话框里显示的摘要
 */
class ForwardMessageData(
        var msgId: Long = -1L,
        var content: String = "",
        var contentType: String = "",
        var oppositeId: String = "",
        var oppositeName: String = "",
        var summary: String = ""
) : Parcelable {

    /**
     * The order must match createFromParcel: the long first, then the five strings in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(msgId)
        dest.writeStringArray(arrayOf(content, contentType, oppositeId, oppositeName, summary))
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ForwardMessageData> {
            override fun createFromParcel(source: Parcel): ForwardMessageData {
                val msgId = source.readLong()
                val texts = source.createStringArray()!!
                // Indexes 0 to 4 follow the array order in writeToParcel.
                return ForwardMessageData(msgId, texts[0], texts[1], texts[2], texts[3], texts[4])
            }

            override fun newArray(size: Int): Array<ForwardMessageData?> = arrayOfNulls(size)
        }
    }
}
