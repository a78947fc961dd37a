package com.zaltavio.hbzy;

import android.content.Context;

import com.zaltavio.hbzy.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 需要登录时打开登录界面；已登录则告知登录成功，显示主界面
 */
public class LoginNavigator {

    public static void open(Context context) {
        // When already logged in, no login screen opens; SuccessEvent subscribers show the main
        // screen.
        if (UserSession.CurrentUser.isLoggedIn()) {
            EventBus.getDefault().post(new AppEvents.SuccessEvent());
        } else {
            LoginActivity.start(context);
        }
    }
}
