package com.ixmelor.android.uis;

import android.app.Activity;
import android.os.Bundle;

import com.ixmelor.android.apps.UpgradeManager;

/**
 * 点击升级通知后打开：安装已下载的新版本，或重新下载
 */
public class UpgradeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpgradeManager manager = UpgradeManager.getInstance(this);
        if (manager.isUpgradeIntent(getIntent())) {
            manager.installUpdate();
        }
        // Finishes on every path, so this screen never stays open, whether or not the intent was
        // an upgrade one.
        finish();
    }
}
