package com.zaltavio.hbzy.chat

import com.zaltavio.hbzy.group.entities.ClubEntity
import com.zaltavio.hbzy.newcontact.Employee
import com.zaltavio.hbzy.newcontact.EmployeeManager

/**
 * 聊天对象的名称与头像：同事取自通讯录，群和讨论组取自最近一次取回的群列表
 */
object ContactFinder {

    /**
     * LinkedHashMap keeps the order of the last list given. Every access holds this map's lock.
     */
    private val clubs = LinkedHashMap<String, ClubEntity>()

    fun findEmployee(userId: String): Employee? = EmployeeManager.ContactUtil.getEmployee(userId)

    /**
     * 名称与头像地址；不认识的对象为 null
     */
    fun findContact(id: String): Pair<String, String>? {
        // An employee wins over a club with the same id.
        findEmployee(id)?.let { return Pair(it.name, it.avatarPath) }
        synchronized(clubs) {
            // A missing name or icon becomes "" rather than null.
            clubs[id]?.let { return Pair(it.clubname ?: "", it.icon ?: "") }
        }
        return null
    }

    fun updateClubs(list: List<ClubEntity>?) {
        synchronized(clubs) {
            // The whole map is replaced. A null list leaves it empty.
            clubs.clear()
            list?.forEach { clubs[it.clubid] = it }
        }
    }

    fun renameClub(clubId: String, name: String) {
        synchronized(clubs) {
            // Unknown club ids are ignored.
            clubs[clubId]?.clubname = name
        }
    }

    fun removeClub(clubId: String) {
        synchronized(clubs) {
            clubs.remove(clubId)
        }
    }
}
