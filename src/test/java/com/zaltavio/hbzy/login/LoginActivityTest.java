package com.zaltavio.hbzy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: the login screen logs a server user in, and shows the server's refusal of a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.app();
    }

    @Test
    public void logsInAServerUserAndLogsTheLogin() throws Exception {
        StandInServer server = StandIn.server();
        int logsBefore = server.loginLogs().size();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        submit(activity, "lisi", "Ls#2024pw");
        await(activity::isFinishing);

        assertTrue(RememberedUserAgent.getInstance(app).isLoggedIn2());
        assertEquals("lisi", RememberedUserAgent.getLoggedUid());
        await(() -> server.loginLogs().size() > logsBefore);
        List<Map<String, String>> logs = server.loginLogs();
        assertEquals("lisi", logs.get(logs.size() - 1).get("empCode"));
    }

    @Test
    public void showsTheServersRefusalOfAWrongPassword() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.login_message);

        submit(activity, "zhangsan", "not-his-password");
        await(() -> activity.findViewById(R.id.login_button).isEnabled());

        assertEquals("用户名或密码错误", message.getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(RememberedUserAgent.getInstance(app).isLoggedIn2());
        assertEquals("", ((EditText) activity.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void showsTheServersRefusalOfADisabledAccount() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        submit(activity, "wangwu", "Ww#2024pw");
        await(() -> activity.findViewById(R.id.login_button).isEnabled());

        assertEquals("该账户已停用", ((TextView) activity.findViewById(R.id.login_message)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    private static void submit(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        Button login = activity.findViewById(R.id.login_button);
        login.performClick();
        assertFalse(login.isEnabled());
    }

    /** Runs the main looper until the condition holds (the login itself runs on a background thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
