package com.ixmelor.android.uis;

import android.app.TabActivity;
import android.os.Bundle;

/**
 * 带页签的界面基类：与 BaseActivity 一样记下打开着的界面
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed before super.onDestroy, the same order
        // BaseActivity uses.
        BaseActivity.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        BaseActivity.removeActivity(this);
        super.onDestroy();
    }
}
