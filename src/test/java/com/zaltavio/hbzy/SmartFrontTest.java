package com.zaltavio.hbzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.MobDits;
import com.zaltavio.hbzy.deamon.CrashHandler;

import io.realm.Realm;
import timber.log.Timber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application starts as Android starts it, with its services set up. */
@RunWith(RobolectricTestRunner.class)
public class SmartFrontTest {

    @Test
    public void startsWithItsServices() {
        // Robolectric creates the manifest's Application before the test runs, so its onCreate has
        // already set up everything checked here.
        SmartFront app = (SmartFront) RuntimeEnvironment.getApplication();
        assertSame(app, MobDits.app);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(HttpUtils.getClient());
        // Closing releases the Realm instance this call opened on the test thread.
        try (Realm realm = Realm.getDefaultInstance()) {
            assertNotNull(realm);
        }
        assertTrue(Timber.treeCount() > 0);
        // LogService must be the first service the Application starts.
        assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
