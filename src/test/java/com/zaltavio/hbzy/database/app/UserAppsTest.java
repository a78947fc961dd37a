package com.zaltavio.hbzy.database.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.home.config.HomeConfigManager;
import com.zaltavio.hbzy.home.config.HomeMenuHelper;
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean;
import com.zaltavio.realm.RealmProvider;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's apps, home menu and unread counts from the stand-in server into the private database. */
@RunWith(RobolectricTestRunner.class)
public class UserAppsTest {

    @Test
    public void loadsTheUsersAppsMenuAndCounts() throws Exception {
        StandIn.server();
        RememberedUserAgent.getInstance(RuntimeEnvironment.getApplication()).loginWithCredentials("lisi", "Ls#2024pw");

        // as MainPresenter.prepareAppData starts them
        AppDao.AppQuery.loadApps();
        AppDao.AppQuery.loadAppSettings();
        // Both loads finish later, so this waits until GYYBZ is stored and the home menu is built;
        // waitFor idles the main looper while it polls.
        waitFor(() -> AppDao.AppQuery.hasApp("GYYBZ") && HomeConfigManager.getInstance().getHomeMenu() != null);

        try (Realm realm = RealmProvider.getRealm()) {
            // The expected list fixes the order queryApps returns, not only which apps it returns.
            assertEquals(Arrays.asList("WDDB", "WDYJ", "WDKQ_GZ", "WDZX_GZ", "TXL", "SCYX", "ZDGL", "YYSZ", "GYYBZ"),
                    codes(AppDao.AppQuery.queryApps(realm)));
            assertEquals(Arrays.asList("XXTB", "YXGG"), codes(AppDao.query(realm, "SCYX")));
            AppObject marketing = AppDao.AppQuery.queryAppsByFuncCode(realm, "SCYX").get(0);
            assertEquals("F006", marketing.getId());
            assertEquals("市场营销", marketing.getFuncName());
            assertTrue(marketing.getHasShow());
            assertEquals(1, marketing.getShowSortNum());
            assertEquals(AppConfig.getServerUrl() + "img/func/scyx.png", marketing.getAvatarUrl());
            // With both flags true, only SCYX and WDDB come back, in that order.
            assertEquals(Arrays.asList("SCYX", "WDDB"), codes(AppDao.AppQuery.currentUserApps(realm, true, true)));
            assertEquals(Arrays.asList("GNYJS", "BZ"), codes(AppDao.queries.findApps(realm, "GYYBZ", true)));
        }
        assertTrue(AppDao.AppQuery.hasPermission("TXL"));

        HomeMenuHelper menu = HomeConfigManager.getInstance().getHomeMenu();
        List<String> settings = new ArrayList<>();
        for (HomeConfigBean.ConfigItem item : menu.getVisibleChildren("YYSZ")) {
            settings.add(item.funcCode);
        }
        assertEquals(Arrays.asList("MMXG", "QCHC", "TC"), settings);
        // The cache holds the visit face-recognition group, while the attendance one is expected
        // to be absent.
        assertTrue(HomeConfigManager.getManager().containsCache("终端拜访人脸识别用户"));
        assertFalse(HomeConfigManager.getManager().containsCache("人脸识别考勤用户"));

        // the marketing apps' badges: documents lisi has not read
        AppDao.refresh();
        waitFor(() -> count("XXTB") == 2 && count("YXGG") == 1);
    }

    /**
     * get(0) throws if no app has this code. A new Realm per call reads the counts as last
     * written.
     */
    private static int count(String funcCode) {
        try (Realm realm = RealmProvider.getRealm()) {
            AppObject app = AppDao.AppQuery.queryAppsByFuncCode(realm, funcCode).get(0);
            assertNotNull(app);
            return app.getCount();
        }
    }

    private static List<String> codes(List<AppObject> apps) {
        List<String> codes = new ArrayList<>();
        for (AppObject app : apps) {
            codes.add(app.getFuncCode());
        }
        return codes;
    }

    /**
     * Polls every 20 ms for up to 10000 ms and fails with "timed out" after that. The condition is
     * checked before each idle, so one that already holds returns at once without running queued
     * main-looper work.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
