package com.zaltavio.hbzy.newcontact

import com.zaltavio.db.transaction
import com.zaltavio.hbzy.contact.db.FavoriteContactsRestApi
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch

/**
 * 通讯录员工的查找与收藏
 */
object EmployeeManager {

    /**
     * 用服务器上的收藏列表替换本地的收藏标记
     */
    @JvmStatic
    fun updateFavoriteContacts(empCodes: List<String>) {
        // Reset and re-mark run in one transaction, so readers never see a half-updated favorites
        // set. An empty list clears every favorite.
        ContactsDao.database.transaction {
            ContactsDao.resetFavorites()
            empCodes.forEach { ContactsDao.updateFavorite(it, true) }
        }
    }

    /** 登录账号（员工编号）对应的员工 */
    @JvmStatic
    fun findEmployeeByAccountId(accountId: String): Employee? = ContactsDao.queryEmployee(accountId)

    /**
     * A null orgId gives null without querying the database.
     */
    @JvmStatic
    fun findDepartment(orgId: String?): Department? = if (orgId == null) null else ContactsDao.queryDepartment(orgId)

    /**
     * 本地通讯录的查询
     */
    object ContactUtil {

        @JvmStatic
        fun getEmployee(userId: String): Employee? = ContactsDao.queryEmployee(userId)

        /**
         * 按员工编号或邮箱地址查找员工
         */
        @JvmStatic
        fun findEmployee(userIdOrEmail: String): Employee? =
                ContactsDao.queryEmployee(userIdOrEmail) ?: ContactsDao.queryEmployeeByEmail(userIdOrEmail)

        @JvmStatic
        fun findByNameLike(name: String): List<Employee> = ContactsDao.queryByNameLike(name)

        @JvmStatic
        fun findByMobileLike(mobile: String): List<Employee> = ContactsDao.queryByMobileLike(mobile)

        /**
         * 邮箱地址对应的联系人姓名，不在通讯录中时为 null
         */
        @JvmStatic
        fun getContactName(email: String): String? = ContactsDao.queryNameByEmail(email)

        /**
         * 部门中的员工
         */
        @JvmStatic
        fun getEmployees(orgId: String): List<Employee> = ContactsDao.queryEmployees(orgId)

        /**
         * 我收藏的联系人
         */
        @JvmStatic
        fun getEmployees(): List<Employee> = ContactsDao.queryFavoriteEmployees()

        // Returns the favorites, the same as getEmployees() with no argument, and not every
        // employee.
        @JvmStatic
        fun getAllEmployees(): List<Employee> = getEmployees()

        /**
         * 单位的下级部门
         */
        @JvmStatic
        fun getDepartments(orgId: String): List<Department> = ContactsDao.querySubDepartments(orgId)

        /**
         * 员工所在的部门
         */
        @JvmStatic
        fun getDepartment(userId: String): Department? = ContactsDao.queryDepartmentOfEmployee(userId)

        @JvmStatic
        fun getParentDepartment(parentId: String): Department? = ContactsDao.queryDepartment(parentId)

        @JvmStatic
        fun isFavorite(userId: String): Boolean = ContactsDao.isFavorite(userId)

        /**
         * 收藏或取消收藏：先改本地标记，再在后台通知服务器
         */
        @JvmStatic
        fun setFavorite(userId: String, favorite: Boolean) {
            // The local flag changes first, so lists update at once. Nothing here waits for or
            // checks the server call launched below.
            ContactsDao.updateFavorite(userId, favorite)
            launch(CommonPool) {
                FavoriteContactsRestApi.toggleFavorite(userId, favorite)
            }
        }

        /**
         * 从服务器同步我收藏的联系人
         */
        @JvmStatic
        fun syncFavoriteContacts() {
            FavoriteContactsRestApi.syncMyFavoriteContacts()
        }
    }
}
