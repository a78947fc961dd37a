/*
 * Base activity for the screens above. It names LoginActivity as the login screen for the
 * inherited lock flow, opens login through ChangePassword after the inherited security check, and
 * offers a connectivity check.
 */
package com.zaltavio.hbzy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixmelor.android.ProtectPassword.AppProtectLockSecurityActivity;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.hbzy.app.ChangePassword;
import com.zaltavio.hbzy.login.LoginActivity;

public class MySecurityInterceptActivity extends AppProtectLockSecurityActivity {
  @Override
  protected Class<?> getLoginActivityClass() {
    return LoginActivity.class;
  }

  @Override
  protected void onSecurityCheck() {
    super.onSecurityCheck();
    ChangePassword.openLogin((Context) this);
  }

  /**
   * When offline, it shows a dialog that can open the wireless settings and returns false at once;
   * the dialog buttons act later and do not change the result.
   */
  protected boolean checkNetwork() {
    if (!HttpUtil.isNetworkAvailable(this)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.set_for_no_network);
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          HttpUtil.openWirelessSettings(MySecurityInterceptActivity.this);
        } 
      });
      builder.setNegativeButton("取消", null);
      builder.show();
      return false;
    }

    return true;
  }


}
