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
import com.zaltavio.hbzy.app.PersonalInfoManager;
import com.zaltavio.hbzy.main.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen logs a server user in, and shows the refusal of an empty name and the server's of a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.app();
    }

    @Test
    public void logsInAServerUserAndLogsTheLogin() throws Exception {
        // Login logs are counted first, because the server keeps them across tests and only a new
        // entry proves this login was logged.
        StandInServer server = StandIn.server();
        int logsBefore = server.loginLogs().size();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        submit(activity, "lisi", "Ls#2024pw");
        // The screen finishing is the sign of a successful login.
        await(activity::isFinishing);

        assertTrue(RememberedUserAgent.getInstance(app).isLoggedIn2());
        assertEquals("lisi", RememberedUserAgent.getLoggedUid());
        // The login log is written apart from the login itself, so it is awaited rather than
        // asserted at once.
        await(() -> server.loginLogs().size() > logsBefore);
        List<Map<String, String>> logs = server.loginLogs();
        // The newest entry is the last one in the list.
        assertEquals("lisi", logs.get(logs.size() - 1).get("empCode"));
    }

    /** An empty name is refused on the screen; after a wrong password the right one logs in for good, with that user's information. */
    @Test
    public void aWrongPasswordThenTheRightOneLeavesTheUserLoggedInWithHisInformation() throws Exception {
        // With no logged-in user, main starts the login screen, and the test drives that very
        // intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, StandIn.nextStarted(LoginActivity.class)).setup().get();
        TextView message = activity.findViewById(R.id.login_message);

        ((EditText) activity.findViewById(R.id.login_password)).setText("Ls#2024pw");
        // The username is left empty, so the refusal comes from the screen and no request is made.
        activity.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.login_input_required), message.getText().toString());

        submit(activity, "lisi", "not-his-password");
        // The button is re-enabled only once the server has answered.
        await(() -> activity.findViewById(R.id.login_button).isEnabled());
        assertEquals("用户名或密码错误", message.getText().toString());
        // A refused password is cleared from its field.
        assertEquals("", ((EditText) activity.findViewById(R.id.login_password)).getText().toString());

        submit(activity, "lisi", "Ls#2024pw");
        await(() -> PersonalInfoManager.getInstance().getPersonalInfo() != null);
        assertEquals("lisi", PersonalInfoManager.getInstance().getPersonalInfo().person.empCode);
        // A second of looper time lets delayed work after the login run, so the check below sees a
        // login that lasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(RememberedUserAgent.getInstance(app).isLoggedIn2());
    }

    @Test
    public void showsTheServersRefusalOfADisabledAccount() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        submit(activity, "wangwu", "Ww#2024pw");
        await(() -> activity.findViewById(R.id.login_button).isEnabled());

        // The server's refusal text is shown as it comes, and the screen stays open.
        assertEquals("该账户已停用", ((TextView) activity.findViewById(R.id.login_message)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    private static void submit(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.login_username)).setText(username);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // Every submit must disable the button at once; the callers then await it being enabled
        // again to know the answer has come.
        Button login = activity.findViewById(R.id.login_button);
        login.performClick();
        assertFalse(login.isEnabled());
    }

    /** Runs the main looper until the condition holds (the login itself runs on a background thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 10000 ms of wall time in 20 ms steps, about 500 rounds; the sleep gives the
        // background login thread time to run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Posted main-thread work, such as showing the result, runs only when the looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
