/*
 * Models one organization node for the contact screens, built from an id, an optional parent id
 * and an optional name. The init block derives non-null copies of these values and classifies the
 * node as top-level or sub-organization, so every getter returns values fixed at construction.
 * Only the three raw constructor values travel through a Parcel. The derived fields are rebuilt by
 * the primary constructor when CREATOR reads them back.
 */
package com.zaltavio.hbzy.newcontact

import android.os.Parcel
import android.os.Parcelable

class Department(organizationId: String, parentId: String?, organizationName: String?) : Parcelable, IContactData {

    private val organizationId: String
    private val parentId: String?
    private val organizationName: String?

    private val orgId: String
    private val parentOrgId: String
    private val displayName: String

    private val isTopOrg: Boolean
    private var isContact: Boolean = false
    private val isSubOrg: Boolean

    fun getOrganizationId(): String {
        return organizationId
    }

    fun getParentId(): String? {
        return parentId
    }

    fun getOrganizationName(): String? {
        return organizationName
    }

    override fun getOrgId(): String {
        return orgId
    }

    fun getParentOrgId(): String {
        return parentOrgId
    }

    override fun getDisplayName(): String {
        return displayName
    }

    override fun isTopOrg(): Boolean {
        return isTopOrg
    }

    override fun isContact(): Boolean {
        return isContact
    }

    fun isSubOrg(): Boolean {
        return isSubOrg
    }

    init {
        this.organizationId = organizationId
        this.parentId = parentId
        this.organizationName = organizationName

        orgId = this.organizationId
        // A null parent becomes an empty string, so parentOrgId is never null and the top-level
        // test below needs only an emptiness check.
        parentOrgId = this.parentId ?: ""
        displayName = this.organizationName ?: ""
        // An organization without a parent is a top-level one
        isTopOrg = getParentOrgId().isNullOrEmpty()

        // isContact is still false here because its initializer runs before this init block, so
        // isSubOrg is just the negation of isTopOrg; e.g. parentId "12" gives isTopOrg false and
        // isSubOrg true, while a null parentId gives the reverse.
        if (!isContact() && !isTopOrg()) {
            isSubOrg = true
        } else {
            isSubOrg = false
        }
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; the first must be non-null or
     * the !! throws.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString(),
        source.readString()
    )

    /**
     * Writes only the raw constructor arguments, because the derived fields are recomputed in init
     * when the object is read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(organizationId)
        dest.writeString(parentId)
        dest.writeString(organizationName)
    }

    override fun toString(): String {
        return "Department(organizationId='$organizationId', parentId=$parentId, organizationName=$organizationName, orgId='$orgId', parentOrgId='$parentOrgId', displayName='$displayName', isTopOrg=$isTopOrg, isContact=$isContact, isSubOrg=$isSubOrg)"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Department> {
            override fun createFromParcel(source: Parcel): Department = Department(source)
            override fun newArray(size: Int): Array<Department?> = arrayOfNulls(size)
        }
    }
}
