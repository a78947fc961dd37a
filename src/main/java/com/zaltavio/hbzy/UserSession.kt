package com.zaltavio.hbzy

import com.ixmelor.android.MobDits
import com.ixmelor.android.agents.RememberedUserAgent
import com.ixmelor.android.agents.User
import com.ixmelor.android.agents.UserModel
import com.zaltavio.hbzy.app.PersonalInfoManager

/**
 * 当前登录用户的会话：登录名(员工编号)、令牌与用户资料
 */
object UserSession {

    /**
     * Fetched again on every read rather than held in a field.
     */
    private val agent: RememberedUserAgent
        get() = RememberedUserAgent.getInstance(MobDits.appContext)

    private val loggedUser: User
        get() = agent.user

    object CurrentUser {

        /** 员工编号(登录名)，未登录时为 "null" */
        @JvmStatic
        fun getEmpCode(): String = (if (loggedUser.isLogged) loggedUser.uid else null).toString()

        /**
         * Same value as getEmpCode, so "null" when nobody is logged in.
         */
        @JvmStatic
        fun getUserCode(): String = empCode

        @JvmStatic
        fun getCurrent(): String = empCode

        /** 服务器上的用户ID，未取得用户资料时为登录名 */
        @JvmStatic
        val userId: String
            get() = loggedUser.usermodel?.userid ?: getEmpCode()

        /**
         * May be null; read from the user record without checking login first.
         */
        @JvmStatic
        val token: String?
            get() = loggedUser.usertoken

        val username: String
            get() = empCode

        val displayName: String?
            get() = loggedUser.name

        /**
         * Uses the agent's isLoggedIn2, while getEmpCode checks User.isLogged; the two are
         * separate checks.
         */
        @JvmStatic
        fun isLoggedIn(): Boolean = agent.isLoggedIn2

        /** 退出登录，返回退出的登录名 */
        @JvmStatic
        fun logout(): String {
            // Read before logout so the name returned is the one that was signed in.
            val empCode = getEmpCode()
            agent.logout()
            return empCode
        }
    }

    @JvmField
    val currentUser = CurrentUser

    @JvmStatic
    val user: UserModel?
        get() = loggedUser.usermodel

    @JvmStatic
    val token: String?
        get() = CurrentUser.token

    @JvmStatic
    val empCode: String
        get() = CurrentUser.getEmpCode()

    /**
     * uc, uid and the login-name functions below all return empCode.
     */
    val uc: String
        get() = empCode

    val uid: String
        get() = empCode

    val userName: String?
        get() = loggedUser.name

    val phone: String?
        get() = loggedUser.mobile

    @JvmStatic
    fun getCurrentUser(): String = empCode

    @JvmStatic
    fun currentUsername(): String = empCode

    @JvmStatic
    fun loginId(): String = empCode

    @JvmStatic
    fun getAcountId(): String = empCode

    /**
     * The personal info name wins; the login user's name is used when that record or its name is
     * null.
     */
    @JvmStatic
    fun nickname(): String? = PersonalInfoManager.getInstance().personalInfo?.name ?: loggedUser.name

    @JvmStatic
    fun userName(): String? = loggedUser.name
}
