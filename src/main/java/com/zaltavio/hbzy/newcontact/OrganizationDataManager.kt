package com.zaltavio.hbzy.newcontact

/**
 * 通讯录页下拉刷新时，除增量更新组织机构外，再从服务器同步"我的收藏"
 */
object OrganizationDataManager {

    /**
     * Only the favorites sync is started here.
     */
    fun refresh() {
        EmployeeManager.ContactUtil.syncFavoriteContacts()
    }
}
