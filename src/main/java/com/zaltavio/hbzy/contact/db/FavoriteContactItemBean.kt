package com.zaltavio.hbzy.contact.db

import com.ixmelor.android.IGsonEntity

/**
 * 一个收藏的联系人：telEmpCode 为被收藏人的员工编号
 */
class FavoriteContactItemBean : IGsonEntity {
    /**
     * Defaults to an empty string when the response leaves the field out.
     */
    var telEmpCode: String = ""
}
