package com.zaltavio.hbzy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 发现新版本时的升级提示：显示最新版本号与升级说明；
 * 立即升级则下载并安装新版本，可选升级时"以后再说"继续启动流程，强制升级时不能跳过
 */
public class AppUpgradePromptActivity extends Activity {

    private boolean optional;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_upgrade_prompt);
        // Touching outside does not close the prompt, so the user has to choose.
        setFinishOnTouchOutside(false);
        // If the extra is missing, the upgrade counts as optional.
        optional = getIntent().getBooleanExtra("upgradeOptional", true);

        LatestAppInfo info = AppUpgradeChecker.getLatestInfo();
        if (info == null) {
            // With no version info, startup continues as if the user had skipped.
            skipUpgrade();
            return;
        }
        ((TextView) findViewById(R.id.upgradeVersion)).setText(getString(R.string.app_upgrade_prompt_version, info.getLatestVersionNumber()));
        ((TextView) findViewById(R.id.upgradeMessage)).setText(info.getUpgradeNotification());

        View later = findViewById(R.id.upgradeLater);
        // A forced upgrade hides "later".
        later.setVisibility(optional ? View.VISIBLE : View.GONE);
        later.setOnClickListener(v -> skipUpgrade());

        TextView upgradeNow = (TextView) findViewById(R.id.upgradeNow);
        upgradeNow.setOnClickListener(v -> {
            AppUpgradeChecker.startUpgradeIfReady();
            // An optional upgrade closes the prompt. A forced one keeps it open and shows a
            // message instead.
            if (optional) {
                finish();
            } else {
                upgradeNow.setText(R.string.app_upgrade_notification_message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never simply closes the screen. For a forced upgrade it
        // is ignored.
        if (optional) {
            skipUpgrade();
        }
    }

    private void skipUpgrade() {
        // The event lets the startup flow continue.
        AppUpgradeChecker.postUpgradeEvent();
        finish();
    }
}
