package com.zaltavio.hbzy.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.login.LoginActivity;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 密码修改 changes the password on the server; the next login refuses the old one and takes the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void theNextLoginTakesTheNewPasswordOnly() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        HomeConfigNavigator.launchByFuncCode(main, "MMXG"); // the 应用设置 row 密码修改
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, StandIn.nextStarted(ChangePassword.class)).setup().get();
        ((EditText) change.findViewById(R.id.old_password)).setText("Zs#2024pw");
        ((EditText) change.findViewById(R.id.new_password)).setText("Zs#2025new");
        ((EditText) change.findViewById(R.id.re_new_password)).setText("Zs#2025new");
        change.findViewById(R.id.ok_save).performClick();
        // Waits until the server holds the new password before the login is tried.
        StandIn.await(() -> "Zs#2025new".equals(serverPassword()));

        // After the change the app asks for a new login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, StandIn.nextStarted(LoginActivity.class)).setup().get();
        submit(login, "Zs#2024pw");
        // The old password is refused with this message, and the screen stays open for another
        // try.
        StandIn.await(() -> "用户名或密码错误".contentEquals(((TextView) login.findViewById(R.id.login_message)).getText()));
        submit(login, "Zs#2025new");
        // The new password is accepted, and the login screen closes.
        StandIn.await(login::isFinishing);
        assertEquals("Zs#2025new", serverPassword());
    }

    /**
     * Wraps the IOException so the lookup can be used inside an await condition.
     */
    private static String serverPassword() {
        try {
            return StandIn.server().passwordOf("zhangsan");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void submit(Activity login, String password) throws InterruptedException {
        // Each try waits until the button is enabled again before filling in and clicking.
        StandIn.await(() -> login.findViewById(R.id.login_button).isEnabled());
        ((TextView) login.findViewById(R.id.login_username)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }
}
