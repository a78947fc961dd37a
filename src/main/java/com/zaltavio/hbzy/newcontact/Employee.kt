package com.zaltavio.hbzy.newcontact

import com.zaltavio.hbzy.R

/**
 * 通讯录中的员工，字段顺序与 ContactSQL 中员工查询的列一致
 * (EMPCODE, HEADIMG, PNAME, SNAME, FNAME, SCODE, EMAIL, OTEL, MOBILE, ADDRESS, OADDRESS, MOBILESTATE, EMP_ORDER)
 */
data class Employee(
        val userId: String,
        val photo: String,
        val name: String,
        val sName: String,
        val fName: String,
        val gender: Int,
        val email: String,
        val tel: String,
        val mobile: String,
        val address: String,
        val oAddress: String,
        val mobileState: String,
        val order: Int
) {
    val employeeId: String
        get() = userId

    val userName: String
        get() = name

    /**
     * 头像的相对路径，由调用方加上图片服务地址
     */
    val photoUrl: String
        get() = photo

    val avatarPath: String
        get() = photo

    /**
     * Only gender 2 counts as female. Any other value gets the male icon.
     */
    val isFemale: Boolean
        get() = gender == 2

    /** 没有头像时显示的图标 */
    val defaultAvatar: Int
        get() = if (isFemale) R.drawable.nv_icon else R.drawable.nan_icon

    /**
     * Always the stored number, even when it is not public. phoneRaw gives the number to dial.
     */
    val phone: String
        get() = mobile

    /**
     * 可以拨打的手机号码；手机号码不公开（MOBILESTATE 为 F）时为空字符串
     */
    val phoneRaw: String
        get() = if (mobileState == "F") "" else mobile

    /** 即时通讯中是否在线（通讯录数据不带在线状态） */
    var isOnline: Boolean = false

    /** 用户角色，用于选择默认头像（按性别） */
    fun userRole(): Int = gender

    /**
     * role is ignored, so every caller gets the same drawable.
     */
    companion object {
        /** 没有头像时显示的默认头像（应用只有一幅默认头像） */
        fun getDefaultAvatarResId(role: Int): Int = com.zaltavio.hbzy.R.drawable.login_default_avatar
    }
}
