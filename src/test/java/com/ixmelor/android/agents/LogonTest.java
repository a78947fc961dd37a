package com.ixmelor.android.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zaltavio.hbzy.StandIn;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The logon manager against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LogonTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void logsInAndIsRememberedByANewInstance() throws Exception {
        User user = RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        assertTrue(RememberedUserAgent.getInstance(app).isLoggedIn2());
        assertTrue(user.isLogged());

        Field instance = RememberedUserAgent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RememberedUserAgent.getInstance(app).loadLoggedUser();
        assertEquals("zhangsan", RememberedUserAgent.getLoggedUid());
    }

    @Test
    public void logsTheLoginAndRefreshesTheAuthToken() throws Exception {
        RememberedUserAgent agent = RememberedUserAgent.getInstance(app);
        agent.loginWithCredentials("lisi", "Ls#2024pw");
        String loginToken = AuthTokenManager.TokenStore.getAuthToken();
        boolean[] done = new boolean[2];
        agent.uploadLoginLog((success, code, message) -> {
            done[0] = true;
            done[1] = success;
        });
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[1]);
        assertNotEquals(loginToken, AuthTokenManager.TokenStore.getAuthToken());
        assertEquals("lisi", StandIn.server().loginLogs().get(StandIn.server().loginLogs().size() - 1).get("empCode"));
    }

    @Test
    public void aRefusedLoginLogKeepsTheAuthToken() throws Exception {
        RememberedUserAgent agent = RememberedUserAgent.getInstance(app);
        agent.loginWithCredentials("lisi", "Ls#2024pw");
        String loginToken = AuthTokenManager.TokenStore.getAuthToken();
        agent.getUser().setUsertoken("expired");
        Object[] done = new Object[1];
        agent.uploadLoginLog((success, code, message) -> done[0] = success);
        StandIn.await(() -> done[0] != null);
        assertEquals(false, done[0]);
        assertEquals(loginToken, AuthTokenManager.TokenStore.getAuthToken());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        try {
            RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "wrong");
            fail("logged in with a wrong password");
        } catch (AgentSecurityException expected) {
            assertEquals("用户名或密码错误", expected.getMessage());
        }
        assertFalse(RememberedUserAgent.getInstance(app).isLoggedIn2());
    }
}
