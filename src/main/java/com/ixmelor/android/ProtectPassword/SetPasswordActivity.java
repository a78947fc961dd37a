package com.ixmelor.android.ProtectPassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltavio.hbzy.AppEvents;
import com.zaltavio.hbzy.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置手势密码：同一手势画两次，一致后保存
 */
public class SetPasswordActivity extends Activity implements LocusPassWordView.OnCompleteListener {

    /** 从“修改密码”进入 */
    public static final String TYPE_CHANGE = "1";
    /** 登录后重新设置 */
    public static final String TYPE_RESET = "2";

    private LocusPassWordView locusView;
    private TextView messageView;
    private String firstPassword;

    /**
     * @param type TYPE_CHANGE 或 TYPE_RESET，只影响标题
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, SetPasswordActivity.class).putExtra("type", type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password_activity);
        TextView titleView = (TextView) findViewById(R.id.set_password_title);
        // Any type other than TYPE_CHANGE, including none, shows the set-password title.
        titleView.setText(TYPE_CHANGE.equals(getIntent().getStringExtra("type"))
                ? R.string.gesture_password_change_title : R.string.gesture_password_set_title);
        messageView = (TextView) findViewById(R.id.set_password_message);
        locusView = (LocusPassWordView) findViewById(R.id.set_password_locus);
        locusView.setOnCompleteListener(this);
    }

    @Override
    public void onComplete(String password) {
        // Cleared on every attempt, so the next drawing starts on an empty grid.
        locusView.clearPassword();
        if (firstPassword == null) {
            firstPassword = password;
            messageView.setText(R.string.gesture_password_draw_again);
        } else if (firstPassword.equals(password)) {
            // Saved only after two identical drawings. RESULT_OK tells the caller a password was
            // set.
            LocusPassWordView.setPassword(password);
            EventBus.getDefault().post(new AppEvents.PasswordSetEvent());
            setResult(RESULT_OK);
            finish();
        } else {
            // A mismatch restarts from the first drawing, not just the second.
            firstPassword = null;
            messageView.setText(R.string.gesture_password_mismatch);
        }
    }
}
