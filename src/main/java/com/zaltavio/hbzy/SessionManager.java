package com.zaltavio.hbzy;

import com.ixmelor.android.MobDits;
import com.ixmelor.android.ProtectPassword.LocusPassWordView;

/**
 * 会话状态：是否已登录、是否需要手势密码
 */
public class SessionManager {

    /**
     * The only instance; the private constructor keeps others from being made.
     */
    public static final SessionManager INSTANCE = new SessionManager();

    public static final SessionManager instance = INSTANCE;

    private SessionManager() {
    }

    /**
     * 当前用户已登录且持有令牌
     */
    public boolean isLoggedIn() {
        return UserSession.CurrentUser.isLoggedIn();
    }

    /**
     * 已登录的用户设置了手势密码，回到应用时要以手势解锁
     */
    public boolean isGestureRequired() {
        // Short-circuits, so the gesture setting is read only while logged in.
        return isLoggedIn() && LocusPassWordView.isPasswordSet(MobDits.appContext);
    }
}
