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
 * 回到应用或长时间无操作后，以手势密码解锁
 */
public class ReLoginActivity extends Activity implements LocusPassWordView.OnCompleteListener {

    private LocusPassWordView locusView;
    private TextView messageView;

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * @param locked 因长时间无操作而锁屏
     */
    public static void start(Context context, boolean locked) {
        Intent intent = new Intent(context, ReLoginActivity.class).putExtra("locked", locked);
        // From a non-activity context, startActivity needs a new task or it throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved gesture there is nothing to verify: unlock at once, without showing this
        // screen.
        if (!LocusPassWordView.isPasswordSet(this)) {
            unlock();
            return;
        }
        setContentView(R.layout.relogin_activity);
        messageView = (TextView) findViewById(R.id.relogin_message);
        locusView = (LocusPassWordView) findViewById(R.id.locus_view);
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

    protected void unlock() {
        // Listeners learn of the unlock before any pending push message is handled.
        EventBus.getDefault().post(new AppEvents.UnlockSuccessEvent());
        // 由推送消息的通知打开：解锁后处理该消息
        long pushMessageId = getIntent().getLongExtra("PUSH_MESSAGE_ID", -1);
        if (pushMessageId != -1) {
            EventBus.getDefault().post(new AppEvents.PushMessageClickEvent(pushMessageId));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back cannot dismiss the lock screen. It sends the whole task to the background instead.
        moveTaskToBack(true);
    }
}
