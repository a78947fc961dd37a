package com.zaltavio.hbzy.newcontact

import com.ixmelor.android.MobDits
import com.ixmelor.android.db.AppDatabaseHelper
import com.zaltavio.base.security.ZaltavioSecurity
import net.sqlcipher.database.SQLiteDatabase
import org.jetbrains.anko.db.RowParser
import org.jetbrains.anko.db.StringParser
import org.jetbrains.anko.db.parseList

/**
 * 本地通讯录数据库（T_DEPTMENT、T_EMPLOYEE、T_EMPLOYEE_DEPTMENT、T_TEL）的查询
 */
object ContactsDao : ContactSQL() {

    /**
     * 通讯录所在的本地数据库
     */
    @JvmStatic
    val database: SQLiteDatabase
        get() = AppDatabaseHelper.getInstance(MobDits.app).getWritableDatabase(ZaltavioSecurity.getDatabasePassword())

    /**
     * args are bound to the ? placeholders in order.
     */
    private fun <T : Any> query(sql: String, parser: RowParser<T>, vararg args: String): List<T> =
            database.rawQuery(sql, arrayOf(*args)).parseList(parser)

    /**
     * 顶级单位（没有上级的单位）
     */
    fun queryTopDepartment(): Department? = query(topOrgByParentIdIsNullSql, DepartmentParser()).firstOrNull()

    /**
     * 单位的下级部门
     */
    fun querySubDepartments(orgId: String): List<Department> = query(childDepartmentSql, DepartmentParser(), orgId)

    fun queryDepartment(orgId: String): Department? = query(organizationSql, DepartmentParser(), orgId).firstOrNull()

    /**
     * 员工所在的部门
     */
    fun queryDepartmentOfEmployee(userId: String): Department? =
            query(departmentByEmployeeSql, DepartmentParser(), userId).firstOrNull()

    /**
     * 部门中的员工
     */
    fun queryEmployees(orgId: String): List<Employee> = query(departmentPersons2Sql, EmployeeParse(), orgId)

    fun queryEmployee(userId: String): Employee? = query(employeeByUserIdSql, EmployeeParse(), userId).firstOrNull()

    fun queryEmployeeByEmail(email: String): Employee? =
            query(employeeByEmailAddressSql, EmployeeParse(), email).firstOrNull()

    fun queryNameByEmail(email: String): String? = query(displayNameByEmailSql, StringParser, email).firstOrNull()

    /**
     * The name is passed three times to fill the three placeholders of searchByNameSql.
     */
    fun queryByNameLike(name: String): List<Employee> = query(searchByNameSql, EmployeeParse(), name, name, name)

    fun queryByMobileLike(mobile: String): List<Employee> = query(searchByMobileSql, EmployeeParse(), mobile)

    /**
     * 我收藏的联系人
     */
    fun queryFavoriteEmployees(): List<Employee> = query(myFavoriteContactsSql, EmployeeParse())

    /**
     * A contact is a favorite when the query returns any row.
     */
    fun isFavorite(userId: String): Boolean = query(ifMarkedAsFavoriteSql, StringParser, userId).isNotEmpty()

    fun updateFavorite(userId: String, favorite: Boolean) {
        // The favorite flag is stored as 1 or 0.
        database.execSQL(updateFavoriteStatusSql, arrayOf<Any>(if (favorite) 1 else 0, userId))
    }

    fun resetFavorites() {
        database.execSQL(resetFavoriteStatusSql)
    }
}
