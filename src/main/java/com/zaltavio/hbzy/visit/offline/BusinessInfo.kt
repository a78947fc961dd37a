package com.zaltavio.hbzy.visit.offline

import android.os.Parcel
import android.os.Parcelable

/**
 * 图片所属的业务：门店拜访、庆典等；作为界面参数传递（Parcelable）
 */
class BusinessInfo(val address: String, val businessType: BusinessType, val businessId: String,
                   val menuId: String?, val extra: String, val editable: Boolean) : Parcelable {

    /** 备注（不随界面参数传递） */
    var remark: String = ""

    /**
     * The write order must match the read order in createFromParcel. remark is not written, so it
     * is "" after unparceling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        // The type travels as its id and is mapped back with queryType.
        dest.writeInt(businessType.getId())
        dest.writeString(businessId)
        dest.writeString(menuId)
        dest.writeString(extra)
        dest.writeInt(if (editable) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BusinessInfo> {
            // Reads in the same order as writeToParcel. Only menuId may be null, and editable is 1
            // for true.
            override fun createFromParcel(source: Parcel): BusinessInfo = BusinessInfo(source.readString()!!,
                    BusinessType.queryType(source.readInt()), source.readString()!!, source.readString(),
                    source.readString()!!, source.readInt() == 1)

            override fun newArray(size: Int): Array<BusinessInfo?> = arrayOfNulls(size)
        }
    }
}
