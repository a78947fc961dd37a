package com.zaltavio.hbzy.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixmelor.android.ProtectPassword.LocusPassWordView;
import com.zaltavio.hbzy.R;

/**
 * 受保护的其他应用回到前台时，先以本应用的手势密码解锁
 */
public class OtherAppProtectActivity extends Activity implements LocusPassWordView.OnCompleteListener {

    /** 受保护应用的包名 */
    public static final String EXTRA_APP_NAME = "com.zaltavio.hbzy.login_dc.OtherAppProtectActivity.APP_NAME";

    private LocusPassWordView locusView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LocusPassWordView.isPasswordSet(this)) {
            unlock();
            return;
        }
        setContentView(R.layout.other_app_protect_activity);
        messageView = (TextView) findViewById(R.id.other_app_protect_message);
        locusView = (LocusPassWordView) findViewById(R.id.other_app_protect_locus);
        locusView.setOnCompleteListener(this);
    }

    @Override
    public void onComplete(String password) {
        if (LocusPassWordView.verifyPassword(this, password)) {
            unlock();
        } else {
            messageView.setText(R.string.gesture_password_wrong);
            locusView.clearPassword();
        }
    }

    /**
     * 解锁后回到受保护的应用
     */
    private void unlock() {
        String appName = getIntent().getStringExtra(EXTRA_APP_NAME);
        if (!TextUtils.isEmpty(appName)) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(appName);
            if (launch != null) {
                startActivity(launch);
            }
        }
        finish();
    }

    /**
     * 未解锁时返回桌面，不进入受保护的应用
     */
    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();
    }
}
