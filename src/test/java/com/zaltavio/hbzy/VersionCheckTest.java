package com.zaltavio.hbzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's version check against the server's latest version. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void findsTheNewerVersionOnTheServer() {
        // Against the package's own version name, the server's V4.3360 counts as newer.
        LatestAppInfo info = VersionsChecker.INSTANCE.fetchAppLatestVersionData();
        assertTrue(info.hasNewVersion());
        assertEquals("V4.3360", info.json.versionNo);
    }

    @Test
    public void reportsNoneWhenTheAppIsCurrent() {
        // Setting the installed version name to the server's number without the V makes the two
        // versions equal.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.3360";
        assertFalse(VersionsChecker.INSTANCE.fetchAppLatestVersionData().hasNewVersion());
    }
}
