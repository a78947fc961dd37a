/*
 * Handles a pull-down or startRefresh on the favorites list by asking EmployeeManager.ContactUtil
 * to sync favorite contacts; it does not end the refresh animation itself.
 */
package com.zaltavio.hbzy.newcontact

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import timber.log.Timber

/**
 * Title:FavoriteContactsRefreshListener <br>
 * Description: 下拉刷新时同步收藏联系人 <br>
 */
class FavoriteContactsRefreshListener : RefreshListenerAdapter() {

    override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
        super.onRefresh(refreshLayout)
        Timber.d("syncFavoriteContacts in onRefresh")
        EmployeeManager.ContactUtil.syncFavoriteContacts()
    }
}
