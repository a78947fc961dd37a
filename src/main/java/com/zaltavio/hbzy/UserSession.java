package com.zaltavio.hbzy;

import com.ixmelor.android.MobDits;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;

/**
 * 当前登录用户的会话
 */
public abstract class UserSession {

    private static User user() {
        return RememberedUserAgent.getInstance(MobDits.appContext).getUser();
    }

    /**
     * 员工编号(登录名)，未登录时为 "null"
     */
    public static String getEmpCode() {
        return String.valueOf(user().isLogged() ? user().getUid() : null);
    }

    public static String getToken() {
        return user().getUsertoken();
    }
}
