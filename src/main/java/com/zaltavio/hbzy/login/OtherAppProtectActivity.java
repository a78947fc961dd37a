package com.zaltavio.hbzy.login;

import android.content.Intent;
import android.text.TextUtils;

import com.ixmelor.android.ProtectPassword.ReLoginActivity;

/**
 * 受保护的其他应用回到前台时，先以本应用的手势密码解锁
 */
public class OtherAppProtectActivity extends ReLoginActivity {

    /** 受保护应用的包名 */
    public static final String EXTRA_APP_NAME = "com.zaltavio.hbzy.login_dc.OtherAppProtectActivity.APP_NAME";

    /**
     * 解锁后回到受保护的应用
     */
    @Override
    protected void unlock() {
        String appName = getIntent().getStringExtra(EXTRA_APP_NAME);
        if (!TextUtils.isEmpty(appName)) {
            // Null when the package is not installed or has no launcher entry; this screen then
            // just closes.
            Intent launch = getPackageManager().getLaunchIntentForPackage(appName);
            if (launch != null) {
                startActivity(launch);
            }
        }
        // Always closes, whether or not the protected app was started.
        finish();
    }

    /**
     * 未解锁时返回桌面，不进入受保护的应用
     */
    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Needed so the home screen opens in its own task.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();
    }
}
