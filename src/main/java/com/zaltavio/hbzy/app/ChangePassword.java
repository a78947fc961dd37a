/*
 * Lets the logged-in user change the account password on the server. Tapping save runs
 * validateInputs, then checkNetwork, then submitPasswordChange, which posts the old and new
 * password in the background and handles the reply on the UI thread. handleChangeResult reads the
 * JSON "result" and "tip" fields. On success, updateLocalUser stores the new password and opens
 * the login screen, the gesture password is cleared, a PasswordChangedEvent is posted and the
 * activity finishes. newPasswordValue carries the submitted password from onClick to that success
 * path, and a ConnectivityReceiver, registered in onCreate and unregistered in onDestroy, enables
 * the save button only while the network is up.
 */
package com.zaltavio.hbzy.app;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.ProtectPassword.LocusPassWordView;
import com.ixmelor.android.ProtectPassword.SetPasswordActivity;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.zaltavio.hbzy.AppEvents.PasswordChangedEvent;
import com.ixmelor.android.util.DatabaseUtil;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.LoginNavigator;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.connect.BaseActivity;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity implements OnClickListener {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText rePasswordEdit;
    private ProgressBar progressBar;
    private View saveButton, clearButton;
    private String newPasswordValue;
    private com.afollestad.materialdialogs.MaterialDialog progressDialog;
    private User user;

    private Button cancelButton;

    private TextView titleView;


    private BroadcastReceiver receiver;

    private View oldPasswordLayout, newPasswordLayout, rePasswordLayout;

    private String passwordChangeNotice = " 修改密码将会同时修改您的门户，邮箱以及其他应用系统密码";


    /**
     * Static entry point that delegates opening the login screen to LoginNavigator;
     * updateLocalUser calls it after a successful change.
     */
    public static void openLogin(Context context) {
        LoginNavigator.open(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content, including typed passwords, out of screenshots and
        // non-secure displays; it is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.change_password);

        titleView = findViewById(com.melletix.k9.R.id.title);
        titleView.setText("更改密码");

        cancelButton = findViewById(R.id.btn_cancel);//取消  返回
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        user = RememberedUserAgent.getInstance(this).getUser();

        // When the remembered user is not marked as logged in, the agent loads the logged-in user.
        if (!RememberedUserAgent.getInstance(this).getUser().isLogged()) {
            RememberedUserAgent.getInstance(this).loadLoggedUser();
        }

        oldPasswordEdit = findViewById(R.id.old_password);
        newPasswordEdit = findViewById(R.id.new_password);
        rePasswordEdit = findViewById(R.id.re_new_password);

        progressBar = findViewById(R.id.progressBar);

        // The underlined link starts SetPasswordActivity through onClick.
        changePasswordLink = (TextView) findViewById(R.id.change_protexted_password);//受保护的链接
        changePasswordLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        changePasswordLink.setTextColor(this.getResources().getColor(R.color.maintextcolor));
        changePasswordLink.setOnClickListener(this);

        clearButton = findViewById(R.id.clean);
        clearButton.setOnClickListener(this);
        saveButton = findViewById(R.id.ok_save);// 保存
        saveButton.setOnClickListener(this);

        // The save button starts disabled without a network; later ConnectivityReceiver toggles
        // it, onClick disables it during a request and handleResult re-enables it after the reply.
        if (!HttpUtil.isNetworkAvailable(this)) {
            saveButton.setEnabled(false);
        }

        // CONNECTIVITY_ACTION is a sticky broadcast, so one delivery arrives right after
        // registration; ConnectivityReceiver skips it because the initial state was just set
        // above.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectivityReceiver();
        registerReceiver(receiver, filter);

        oldPasswordLayout = findViewById(R.id.oldPassword_linear);
        newPasswordLayout = findViewById(R.id.newPassword_linear);
        rePasswordLayout = findViewById(R.id.rePassword_linear);
    }


    /**
     * Shows the blocking progress dialog, then runs requestPasswordChange off the UI thread and
     * hands its body string, or null for a failed request, to the UI callback.
     */
    private void submitPasswordChange(final String oldPassword, final String newPassowrd) {
        showProgress();

        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, String>() {
            @Override
            public String runInBackground(Integer params) {
                return requestInBackground(params);
            }

            private String requestInBackground(Integer params) {
                return requestPasswordChange(oldPassword, newPassowrd);
            }

        }, new AsyncTasks.UiCallback<String>() {
            @Override
            public void runOnUiThread(String result) {
                handleResult(result);
            }

            // Runs on the UI thread: the dialog is dismissed first, views are touched only while
            // the activity is not finishing, and a null result gives the generic request-failed
            // toast.
            public void handleResult(String result) {
                dismissProgress();
                if (!isFinishing()) {
                    saveButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }
                if (result != null) {
                    handleChangeResult(result);
                } else {
                    Toast.makeText(ChangePassword.this, R.string.prompt_http_request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends userId, password_old and password through HttpUtils.post3 to the
     * remote/user/modifyUserPass path under AppConfig.getBaseUrl(); returns the body only when the
     * response reports success, otherwise null.
     */
    private String requestPasswordChange(String oldPassword, String newPassword) {
        String url = AppConfig.getBaseUrl() + "remote/user/modifyUserPass";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", user.getUid());
        params.put("password_old", oldPassword);
        params.put("password", newPassword);
        HttpResponse2 res = HttpUtils.post3(url, params);
        if (res.isSuccessful()) {
            return res.getBody();
        }
        return null;
    }

    /**
     * A missing or non-true "result" counts as failure, since optBoolean defaults to false, and
     * only the "tip" text is shown. On success the new password is stored locally before the
     * fields are cleared, the gesture password reset, PasswordChangedEvent posted and the activity
     * finished. A body that is not JSON is only logged, with no toast.
     */
    private void handleChangeResult(String result) {
        JSONObject object;
        try {
            object = new JSONObject(result);
            boolean modifySuccess = object.optBoolean("result");
            if (modifySuccess) {
                Toast.makeText(ChangePassword.this, object.optString("tip"), Toast.LENGTH_SHORT).show();
                // 修改本地保存
                updateLocalUser(newPasswordValue);
                if (!isFinishing()) {
                    oldPasswordEdit.setText("");
                    newPasswordEdit.setText("");
                    rePasswordEdit.setText("");
                }

                // 清空本地手势密码
                LocusPassWordView.setPassword(null);
                org.greenrobot.eventbus.EventBus.getDefault().post(new PasswordChangedEvent());
                finish();
            } else {
                Toast.makeText(ChangePassword.this, object.optString("tip"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any dialog already shown before building a new one, so repeated calls leave a
     * single dialog; it cannot be cancelled and shows an indeterminate spinner.
     */
    private void showProgress() {
        dismissProgress();
        progressDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this).content(R.string.please_wait).cancelable(false).progress(true, 100).build();
        progressDialog.show();
    }

    private void dismissProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    private TextView changePasswordLink;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean:
                clearInputs();
                break;
            case R.id.ok_save:
                if (validateInputs()) {
                    if (checkNetwork()) {
                        saveButton.setEnabled(false);
                        // The new password is trimmed and has every space removed, the same
                        // normalisation validateInputs checked, and is kept for updateLocalUser;
                        // the old password is only trimmed. For example, " ab c1!xyz " becomes
                        // "abc1!xyz".
                        newPasswordValue = newPasswordEdit.getText().toString().trim().replaceAll(" ", "");
                        submitPasswordChange(oldPasswordEdit.getText().toString().trim(), newPasswordValue);
                    }
                }
                break;
            case R.id.change_protexted_password:
                // Opens SetPasswordActivity with the argument "1" and a slide-in-from-right
                // transition.
                SetPasswordActivity.start(this, "1");
                // 添加切换时的动画
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    //密码控制
    private final Pattern passwordPattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9]{4,14}");

    /**
     * Unregisters the receiver that onCreate registered before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    /**
     * The reverse slide plays after the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 结束返回动画
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    protected void clearInputs() {

        oldPasswordEdit.setText("");
        newPasswordEdit.setText("");
        rePasswordEdit.setText("");
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns false. The
     * order is: old password present, old password equal to the remembered user's stored password,
     * new password present and acceptable, confirmation present and acceptable, then both new
     * entries equal. The old password is checked locally before any request.
     */
    protected boolean validateInputs() {
        String oldPassowrdValue = RememberedUserAgent.getInstance(this).getUser().getPassword();
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        // Spaces are removed from both new entries, so "abc 123!x" and "abc123!x" count as the
        // same password.
        String newPassword = newPasswordEdit.getText().toString().trim().replaceAll(" ", "");
        String mReNewPassword = rePasswordEdit.getText().toString().trim().replaceAll(" ", "");
        if (!StringUtils.hasText(oldPassword)) {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
            oldPasswordEdit.requestFocus();
            return false;
        }

        // A wrong old password clears only that field; focus is not moved.
        if (!oldPassword.equals(oldPassowrdValue)) {
            oldPasswordEdit.setText("");
            Toast.makeText(this, "旧密码输入错误", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!StringUtils.hasText(newPassword)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            newPasswordEdit.requestFocus();
            return false;
        }

        // checkNewPassword returns true when the password is rejected, so true here means stop.
        if (checkNewPassword(newPassword)) {
            return false;
        }

        if (!StringUtils.hasText(mReNewPassword)) {
            Toast.makeText(this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
            rePasswordEdit.requestFocus();
            return false;
        }

        if (checkNewPassword(mReNewPassword)) {
            return false;
        }

        // On a mismatch both new fields are cleared and focus goes to the confirmation field.
        if (!mReNewPassword.equals(newPassword)) {
            Toast.makeText(this, "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
            newPasswordEdit.setText("");
            rePasswordEdit.setText("");
            rePasswordEdit.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Applies three rules in order, and the first broken one shows a toast and returns true. The
     * rules are: only characters in 0x00 to 0xFF, no comma or colon, then isValidPassword. Each
     * rejection moves focus to the new-password field.
     */
    private boolean checkNewPassword(String password) {
        if (!isHalfWidth(password)) {
            Toast.makeText(this, "密码不能包含全角字符", Toast.LENGTH_SHORT).show();
            newPasswordEdit.requestFocus();
            return true;
        }

        if (password.contains(",") || password.contains(":")) {
            Toast.makeText(this, "密码不能包含逗号或冒号", Toast.LENGTH_SHORT).show();
            newPasswordEdit.requestFocus();
            return true;
        }

        if (!isValidPassword(password)) {
            Toast.makeText(this, "必须为8位以上且必须包含数字、字母和特殊符号的组合", Toast.LENGTH_SHORT).show();
            newPasswordEdit.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * The counter drops the first broadcast after registration; every later one enables the save
     * button exactly when HttpUtil reports a network.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        private int skippedInitialBroadcast = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (skippedInitialBroadcast == 0) {
                skippedInitialBroadcast++;
                return;
            }
            if (HttpUtil.isNetworkAvailable(context)) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }
        }
    }

    /**
     * With no network it shows the no_network toast and returns false, so onClick sends no
     * request.
     */
    @Override
    protected boolean checkNetwork() {
        if (!HttpUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Posts the toast through runOnUiThread, so it may be called from any thread.
     */
    private void showToast(final String message, final int duration) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(ChangePassword.this, message, duration).show();
            }
        });
    }

    /**
     * 修改本地密码
     * <p>
     * <ul>
     * <li>将本地保存的密码全部替换</li>
     * </ul>
     */
    public void updateLocalUser(String newPassword) {
        // The new password is set on the in-memory user. Only when the user chose to remember the
        // password is the USER_REMS row, keyed by UID, rewritten with the new WPWD value. The
        // login screen is opened in either case.
        User user = RememberedUserAgent.getInstance(this).getUser();
        if (!user.isLogged()) {
            RememberedUserAgent.getInstance(this).loadLoggedUser();
        }
        user.setPassword(newPassword);
        if (user.isRemembePwd()) {
            ContentValues values = new ContentValues(2);
            values.put("UID", user.getUid());
            values.put("WPWD", newPassword);
            // The database is opened writable with the key from
            // ZaltavioSecurity.getDatabasePassword(), and saveByColumn gets "UID" as its key
            // column.
            DatabaseUtil.saveByColumn(AppDatabaseHelper.getInstance(this).getWritableDatabase(ZaltavioSecurity.getDatabasePassword()),
                    "USER_REMS", "UID", values);
        }
        openLogin(this);
    }


    /**
     * 判断字符串是否为半角字符
     */
    public static boolean isHalfWidth(String str) {
        // Any character outside 0x00 to 0xFF makes the check fail; for example, "ab中1" fails on
        // its third character, while an empty string passes because the loop never runs.
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (String.valueOf(chars[i]).matches("[^\\x00-\\xff]")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断密码复杂性
     * 长度8到15位，必须包含字母、数字、特殊字符组合
     *
     * @return true为复杂密码
     */
    public static boolean isValidPassword(String pwd) {
        // Three lookaheads require at least one letter, one digit and one non-word character or
        // underscore, and matches needs the whole string to be 8 to 15 characters. For example,
        // "abc12345!" (9 characters) passes, "abcd1234" fails for lack of a symbol, and "Ab1!"
        // fails on length.
        String regex = "(?=.*[A-Za-z])(?=.*\\d)(?=.*[\\W_])[A-Za-z\\d\\W_]{8,15}";
        return pwd.matches(regex);
    }
}
