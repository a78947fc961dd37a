package com.zaltavio.hbzy.connect;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.hbzy.R;

/**
 * 业务界面基类：记入打开着的界面（退出登录时一并关闭），提供网络检查
 */
public class BaseActivity extends Activity {

    /** 子类处理后台保存结果的 Handler，界面关闭时清掉未处理的消息 */
    protected Handler saveHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so logout can close it; it is removed again in onDestroy.
        com.ixmelor.android.uis.BaseActivity.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (saveHandler != null) {
            // Drops pending saveHandler messages so their results do not reach a destroyed screen.
            saveHandler.removeCallbacksAndMessages(null);
        }
        // Unregistered before super.onDestroy runs.
        com.ixmelor.android.uis.BaseActivity.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 网络不可用时提示
     * @return 网络可用
     */
    protected boolean checkNetwork() {
        if (!HttpUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
