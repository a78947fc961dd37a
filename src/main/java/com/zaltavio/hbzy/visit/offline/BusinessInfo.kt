package com.zaltavio.hbzy.visit.offline

/**
 * 图片所属的业务：门店拜访、庆典等
 */
class BusinessInfo(val address: String, val businessType: BusinessType, val businessId: String,
                   val menuId: String?, val extra: String, val editable: Boolean)
