package com.zaltavio.hbzy.docs.api

import android.os.Parcel
import android.os.Parcelable

/**
 * 某类公文的一页（remote/document/getList）
 */
class DocumentListQueryParams(
        val category: String,
        val keyword: String = "",
        val pageNumber: Int = 1,
        val pageSize: Int = 20) : Parcelable {

    /** 由这组条件取回的公文记下此键 */
    fun queryKey(): String = "$category|$keyword"

    /**
     * The order must match createFromParcel: category, keyword, pageNumber, pageSize.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(category)
        dest.writeString(keyword)
        dest.writeInt(pageNumber)
        dest.writeInt(pageSize)
    }

    override fun describeContents(): Int = 0

    companion object {
        /** DocumentListFragment 的参数以 Parcelable 传递 */
        @JvmField
        val CREATOR = object : Parcelable.Creator<DocumentListQueryParams> {
            // Both strings are non-null properties, so the !! reads match what writeToParcel
            // wrote.
            override fun createFromParcel(source: Parcel) =
                    DocumentListQueryParams(source.readString()!!, source.readString()!!, source.readInt(), source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<DocumentListQueryParams>(size)
        }
    }

    override fun toString(): String =
            "DocumentListQueryParams(category='$category', keyword='$keyword', pageNumber=$pageNumber, pageSize=$pageSize)"
}
