package com.zaltavio.hbzy.database.docs

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * 公文（或营销动态）的概要，存于用户的私有数据库；可放进 Intent 交给详情页
 *
 * @param id 公文编号
 * @param categoryId 所属分类（详情页的类型）
 * @param format 正文格式
 */
open class DocumentSummaryObject(
        @field:PrimaryKey var id: String = "",
        var categoryId: String = "",
        var format: String = "") : RealmObject(), Parcelable {

    var title: String? = ""
    var content: String? = ""
    var affixSize: Long = 0
    var hasAffix: Boolean = false
    var authorName: String? = ""
    var authorCode: String? = ""
    var publishDate: Date? = null
    var isRead: Boolean = false
    var clickCount: Int = 0
    var isSelected: Boolean = false
    var categoryName: String? = ""
    var permission: Int = 0
    var imageId: String? = ""
    var company: String? = ""
    /** 来源：公文中心为空，营销动态为 market */
    var source: String = ""
    /** 显示在首页 */
    var showAtHomepage: Boolean = false
    /** 由搜索得到 */
    var searched: Boolean = false
    /** 取得它的查询 */
    var lastQueryKey: String = ""
    /** 用户已在本机读过 */
    var markedAsRead: Boolean = false

    /**
     * Alias of title.
     */
    var docTitle: String?
        get() = title
        set(value) {
            title = value
        }

    /**
     * Alias of searched.
     */
    var flag: Boolean
        get() = searched
        set(value) {
            searched = value
        }

    /**
     * Writes showAtHomepage.
     */
    fun setSpreading(spreading: Boolean) {
        showAtHomepage = spreading
    }

    fun setHeadlined(headlined: Boolean) {
        searched = headlined
    }

    fun setQueryKey(queryKey: String) {
        lastQueryKey = queryKey
    }

    fun setMarked(marked: Boolean) {
        markedAsRead = marked
    }

    /** 只在本机的状态（已读标记），更新概要时保留 */
    fun getLocalState(): Boolean = markedAsRead

    /**
     * Writes markedAsRead, the only field getLocalState reports.
     */
    fun setLocalState(localState: Boolean) {
        markedAsRead = localState
    }

    /** 详情页的类型 */
    fun getType(): String = categoryId

    /** 详情页的标题 */
    fun getDetailsName(): String = (categoryName ?: "") + "详情"

    fun isMarket(): Boolean = source == MARKET_SOURCE

    /**
     * 服务器给出的内容与 other 不同
     */
    fun differsFrom(other: DocumentSummaryObject): Boolean {
        // Only fields from the server are compared. clickCount, isSelected, showAtHomepage,
        // searched, lastQueryKey and markedAsRead are left out, so local changes alone never count
        // as a difference.
        return id != other.id || categoryId != other.categoryId || format != other.format ||
                title != other.title || content != other.content || affixSize != other.affixSize ||
                hasAffix != other.hasAffix || authorName != other.authorName || authorCode != other.authorCode ||
                publishDate != other.publishDate || isRead != other.isRead || categoryName != other.categoryName ||
                permission != other.permission || imageId != other.imageId || company != other.company ||
                source != other.source
    }

    override fun toString(): String {
        return "DocumentSummaryObject(id='$id', categoryId='$categoryId', format='$format', title=$title, " +
                "publishDate=$publishDate, isRead=$isRead, clickCount=$clickCount, source='$source', " +
                "showAtHomepage=$showAtHomepage)"
    }

    /**
     * The write order must match createFromParcel field for field. Booleans go as the ints 1 and
     * 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(categoryId)
        writeString(format)
        writeString(title)
        writeString(content)
        writeLong(affixSize)
        writeInt(if (hasAffix) 1 else 0)
        writeString(authorName)
        writeString(authorCode)
        // A null date is written as -1. Reading turns any negative value into null, so a date
        // before 1970 also comes back null.
        writeLong(publishDate?.time ?: -1L)
        writeInt(if (isRead) 1 else 0)
        writeInt(clickCount)
        writeInt(if (isSelected) 1 else 0)
        writeString(categoryName)
        writeInt(permission)
        writeString(imageId)
        writeString(company)
        writeString(source)
        writeInt(if (showAtHomepage) 1 else 0)
        writeInt(if (searched) 1 else 0)
        writeString(lastQueryKey)
        writeInt(if (markedAsRead) 1 else 0)
    }

    /**
     * 0: the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        /**
         * Value of source for marketing news; isMarket() compares against it.
         */
        const val MARKET_SOURCE = "market"

        @JvmField
        val CREATOR: Parcelable.Creator<DocumentSummaryObject> = object : Parcelable.Creator<DocumentSummaryObject> {
            override fun createFromParcel(source: Parcel): DocumentSummaryObject =
                    DocumentSummaryObject(source.readString()!!, source.readString()!!, source.readString()!!).apply {
                        title = source.readString()
                        content = source.readString()
                        affixSize = source.readLong()
                        hasAffix = source.readInt() == 1
                        authorName = source.readString()
                        authorCode = source.readString()
                        publishDate = source.readLong().let { if (it < 0) null else Date(it) }
                        isRead = source.readInt() == 1
                        clickCount = source.readInt()
                        isSelected = source.readInt() == 1
                        categoryName = source.readString()
                        permission = source.readInt()
                        imageId = source.readString()
                        company = source.readString()
                        // this.source is the field, while the bare source is the Parcel.
                        this.source = source.readString()!!
                        showAtHomepage = source.readInt() == 1
                        searched = source.readInt() == 1
                        lastQueryKey = source.readString()!!
                        markedAsRead = source.readInt() == 1
                    }

            override fun newArray(size: Int): Array<DocumentSummaryObject?> = arrayOfNulls(size)
        }
    }
}
