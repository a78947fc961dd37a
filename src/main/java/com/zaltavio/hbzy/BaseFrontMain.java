package com.zaltavio.hbzy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixmelor.android.uis.BaseActivity;

/**
 * 主界面的基类：建好界面后读取数据，显示之后检查登录
 */
public abstract class BaseFrontMain extends FragmentActivity {

    private final Runnable initLater = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                onInitLater();
            }
        }
    };

    /**
     * 登录界面
     */
    protected abstract Class<?> getLoginClass();

    /**
     * 读取界面数据，在 onCreate 中调用
     */
    protected abstract void onInitData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.addActivity(this);
        onInitData();
        // Posted to the decor view so the login check runs only after the first layout pass. Until
        // then, onCreate and onInitData run without waiting on it.
        getWindow().getDecorView().post(initLater);
    }

    /**
     * 界面显示之后的初始化：检查登录
     */
    protected void onInitLater() {
        checkPassword();
    }

    /**
     * 没有登录时打开登录界面
     */
    protected void checkPassword() {
        if (!SessionManager.INSTANCE.isLoggedIn()) {
            startActivity(new Intent(this, getLoginClass()));
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending check so it never runs after destroy.
        getWindow().getDecorView().removeCallbacks(initLater);
        // Pairs with addActivity in onCreate.
        BaseActivity.removeActivity(this);
        super.onDestroy();
    }
}
