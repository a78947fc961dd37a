package com.ixmelor.android.ProtectPassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.uis.BaseActivity;
import com.zaltavio.hbzy.SmartFront;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.login.LoginActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A protected screen locks after the app has been left, and asks for the gesture (or the login) when it comes back. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    public static class ProtectedScreen extends AppProtectLockSecurityActivity {
        int passed;

        @Override
        protected Class<?> getLoginActivityClass() {
            return LoginActivity.class;
        }

        @Override
        protected void onSecurityResolved() {
            super.onSecurityResolved();
            passed++;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.app();
        SmartFront.setNeedsRelogin(false);
    }

    @After
    public void tearDown() {
        SmartFront.setNeedsRelogin(false);
    }

    @Test
    public void theLockPostedOnLeavingAsksForTheGestureOnReturn() throws Exception {
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        ActivityController<ProtectedScreen> controller = Robolectric.buildActivity(ProtectedScreen.class).setup();
        ProtectedScreen screen = controller.get();
        assertEquals(1, screen.passed);
        assertNull(shadowOf(screen).getNextStartedActivity());

        LockTask.getInstance(app).postLock(60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(SmartFront.needsRelogin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(SmartFront.needsRelogin);

        controller.pause().resume();
        Intent unlock = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReLoginActivity.class.getName(), unlock.getComponent().getClassName());
        assertFalse(SmartFront.needsRelogin);
        assertEquals(1, screen.passed);
    }

    @Test
    public void aLockCancelledOnReturnDoesNotFire() throws Exception {
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        LockTask.getInstance(app).postLock(60000);
        ProtectedScreen screen = Robolectric.buildActivity(ProtectedScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        assertFalse(SmartFront.needsRelogin);
        assertEquals(1, screen.passed);
    }

    @Test
    public void withoutALoggedInUserTheLoginScreenOpens() {
        ProtectedScreen screen = Robolectric.buildActivity(ProtectedScreen.class).setup().get();

        assertEquals(0, screen.passed);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishAllClosesTheOpenScreens() throws Exception {
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        ProtectedScreen first = Robolectric.buildActivity(ProtectedScreen.class).setup().get();
        ProtectedScreen second = Robolectric.buildActivity(ProtectedScreen.class).setup().get();

        BaseActivity.finishAll();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
