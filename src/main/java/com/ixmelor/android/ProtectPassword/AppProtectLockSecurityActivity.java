package com.ixmelor.android.ProtectPassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.uis.BaseActivity;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.hbzy.SmartFront;

/**
 * 受手势密码保护的界面：离开应用一段时间后锁屏；每次回到界面先做安全检查，
 * 第一次通过后调用 onSecurityPassed()
 */
public abstract class AppProtectLockSecurityActivity extends FragmentActivity {

    /** 离开应用多久后锁屏 */
    private static final long LOCK_TIMEOUT = 5 * 60 * 1000;

    private LockTask lockTask;
    private boolean securityPassed;

    /**
     * 未登录时打开的登录界面
     */
    protected abstract Class<?> getLoginActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockTask = LockTask.getInstance(this);
        BaseActivity.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancel any pending lock before the check, so returning within the timeout does not lock.
        lockTask.cancelLock();
        onSecurityCheck();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Locks only when the whole app went to the background, not when moving between its own
        // screens. Logged-out users are never locked.
        if (isLoggedIn() && !AppUtils.isAppForeground()) {
            lockTask.postLock(LOCK_TIMEOUT);
        }
    }

    @Override
    protected void onDestroy() {
        BaseActivity.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 安全检查：未登录时打开登录界面；锁屏后回来时以手势密码解锁；都通过时（第一次）调用 onSecurityPassed()
     */
    protected void onSecurityCheck() {
        if (!isLoggedIn()) {
            Class<?> loginClass = getLoginActivityClass();
            if (loginClass != null) {
                startActivity(new Intent(this, loginClass));
            }
        } else if (SmartFront.needsRelogin) {
            SmartFront.setNeedsRelogin(false);
            ReLoginActivity.start(this);
        } else if (!securityPassed) {
            securityPassed = true;
            onSecurityPassed();
        }
    }

    /**
     * 第一次通过安全检查：子类在此开始加载数据
     */
    protected void onSecurityPassed() {
        onSecurityResolved();
    }

    /**
     * 同 onSecurityPassed()，由它调用
     */
    protected void onSecurityResolved() {
    }

    protected boolean isNetworkConnected() {
        return HttpUtil.isNetworkAvailable(this);
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private boolean isLoggedIn() {
        return RememberedUserAgent.getInstance(this).isLoggedIn2();
    }
}
