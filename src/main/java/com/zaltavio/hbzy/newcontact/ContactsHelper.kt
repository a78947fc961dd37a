/*
 * Builds the root of the contacts tree from ContactsDao: one item for the top department, with its
 * sub-departments attached as children. It also makes stand-alone top items from an empty-id
 * Department and a given name.
 */
package com.zaltavio.hbzy.newcontact

import com.ixmelor.android.AppConfig
import timber.log.Timber

object ContactsHelper {

    fun queryContacts(userId: String): MutableList<ContactItem> {
        // With no top department the result is an empty list.
        val department = ContactsDao.queryTopDepartment() ?: return java.util.ArrayList()
        val topItem = ContactItem(department)

        val topItemList = ArrayList<ContactItem>()
        topItemList.add(topItem)

        val departList = ContactsDao.querySubDepartments(department.orgId)
        // With no sub-departments, withSubItems is never called.
        if (departList.isNotEmpty()) {
            val contactItemList = departList.map { it ->
                ContactItem(it)
            }
            topItem.withSubItems(contactItemList)
        }
        // Dump the loaded tree in debug builds
        if(AppConfig.isDebug()) {
            for (topItem2 in topItemList) {
                Timber.d("topItem $topItem2")

                for (subItem in topItem2.subItems) {
                    Timber.d("subItem: $subItem")
                }
            }
        }
        return topItemList
    }


    fun queryCollect(): ContactItem {
        // The name matches the string that ContactItem.bindView checks for its collection row.
        return ContactItem(Department("", "", "我的收藏"))
    }

    fun createTopItem(name: String):ContactItem {
        // A name equal to one of the strings bindView matches gets that row's special drawing.
        return ContactItem(Department("", "", name))
    }

}
