/*
 * Holds the display data for one contact row: an image path, an image resource int, id, name,
 * mobile number and its state, type and email, all fixed at construction. getAvatarUrl turns the
 * image path into a full address by joining it to the configured base URL. The item is Parcelable:
 * it writes the nine values in constructor order and reads them back in that same order through
 * CREATOR.
 */
package com.zaltavio.hbzy.newcontact

import android.os.Parcel
import android.os.Parcelable

import com.ixmelor.android.AppConfig

class NewContactItem(
    private val showImage: String,
    private val ShowImageResource: Int,
    private val showImageType: String,
    private val showId: String,
    private val showName: String,
    private val showmobile: String,
    private val showMobileState: String,
    private val showtype: String,
    private val emailAddress: String
) : Parcelable {

    fun getShowImage(): String {
        return showImage
    }

    fun getShowImageResource(): Int {
        return ShowImageResource
    }

    fun getShowImageType(): String {
        return showImageType
    }

    fun getShowId(): String {
        return showId
    }

    fun getShowName(): String {
        return showName
    }

    fun getShowmobile(): String {
        return showmobile
    }

    fun getShowMobileState(): String {
        return showMobileState
    }

    fun getShowtype(): String {
        return showtype
    }

    fun getEmailAddress(): String {
        return emailAddress
    }

    // Prefixes the image path with the base URL; null when there is no image
    fun getAvatarUrl(): String? {
        // An empty path returns null rather than the bare base URL; e.g. showImage "a.png" yields
        // the base URL immediately followed by "a.png", with no separator added here.
        return if (showImage.isNullOrEmpty()) null else AppConfig.getBaseUrl() + showImage
    }

    /**
     * The field order must mirror writeToParcel exactly, with the int read second; every string
     * read uses !!, so a null string in the parcel throws NullPointerException.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    /**
     * This order defines the parcel layout, so reordering or adding a field needs the same change
     * in the Parcel constructor above.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(showImage)
        dest.writeInt(ShowImageResource)
        dest.writeString(showImageType)
        dest.writeString(showId)
        dest.writeString(showName)
        dest.writeString(showmobile)
        dest.writeString(showMobileState)
        dest.writeString(showtype)
        dest.writeString(emailAddress)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewContactItem> {
            override fun createFromParcel(source: Parcel): NewContactItem = NewContactItem(source)
            override fun newArray(size: Int): Array<NewContactItem?> = arrayOfNulls(size)
        }
    }
}
