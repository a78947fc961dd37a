package com.zaltavio.hbzy.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.ProtectPassword.SetPasswordActivity;
import com.ixmelor.android.agents.AgentSecurityException;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.R;

import java.io.IOException;

import timber.log.Timber;

/**
 * 登录界面：以员工编号和密码登录服务器，失败时显示服务器给出的原因
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView messageView;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        usernameEdit = (EditText) findViewById(R.id.login_username);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_button);
        messageView = (TextView) findViewById(R.id.login_message);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_button) {
            String username = usernameEdit.getText().toString().trim();
            // The username is trimmed but the password is not, so spaces stay part of the
            // password.
            String password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                messageView.setText(R.string.login_input_required);
                return;
            }
            login(username, password);
        }
    }

    private void login(final String username, final String password) {
        // Disabled until the result arrives, so a second tap cannot start a second login.
        loginButton.setEnabled(false);
        messageView.setText(R.string.login_in_progress);
        AsyncTasks.runInBackgroundThenUi(username, new AsyncTasks.BackgroundTask<String, String>() {
            @Override
            public String runInBackground(String uid) {
                return requestLogin(uid, password);
            }
        }, new AsyncTasks.UiCallback<String>() {
            @Override
            public void runOnUiThread(String refusal) {
                onLoginResult(refusal);
            }
        });
    }

    /**
     * 在后台登录
     * @return 空串表示成功，否则为失败的原因
     */
    private String requestLogin(String uid, String password) {
        try {
            // Returns normally only on success; refusals and network errors arrive as exceptions.
            RememberedUserAgent.getInstance(this).loginWithCredentials(uid, password);
            return "";
        } catch (AgentSecurityException e) {
            // A refusal with no message falls back to the generic text.
            return TextUtils.isEmpty(e.getMessage()) ? getString(R.string.login_refused) : e.getMessage();
        } catch (IOException e) {
            Timber.d(e);
            return getString(R.string.prompt_network_not_stable);
        }
    }

    private void onLoginResult(String refusal) {
        // The screen is closing, so the result changes nothing on it.
        if (isFinishing()) {
            return;
        }
        loginButton.setEnabled(true);
        // A null result is shown as a network problem, the same as an IOException.
        if (refusal == null) {
            messageView.setText(R.string.prompt_network_not_stable);
        } else if (refusal.isEmpty()) {
            // 记录本次登录并刷新访问令牌
            RememberedUserAgent.getInstance(this).uploadLoginLog(new AsyncTasks.DoneCallback() {
                @Override
                public void onDone(boolean succeeded, int errCode, Object extra) {
                    Timber.d("login log uploaded: " + succeeded + " " + errCode);
                }
            });
            // 登录后重新设置手势密码，设置完毕（PasswordSetEvent）后主界面开始检查连接、升级与绑定
            SetPasswordActivity.start(this, SetPasswordActivity.TYPE_RESET);
            // The result is set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else {
            // After a refusal only the password is cleared, so the user can retype it.
            passwordEdit.setText("");
            messageView.setText(refusal);
        }
    }

    @Override
    public void onBackPressed() {
        // 未登录时不回到应用的其他界面
        if (RememberedUserAgent.getInstance(this).isLoggedIn2()) {
            super.onBackPressed();
        } else {
            // Moves the whole task to the background instead of closing this screen, so the login
            // screen is still there on return.
            moveTaskToBack(true);
        }
    }
}
