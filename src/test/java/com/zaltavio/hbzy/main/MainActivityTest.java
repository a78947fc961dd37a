package com.zaltavio.hbzy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.base.database.RealmCache;
import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.docs.ui2.DocumentCenterActivity;
import com.zaltavio.hbzy.home.appgrid.WorkHubFragment;
import com.zaltavio.hbzy.login.LoginActivity;
import com.zaltavio.hbzy.newcontact.NewContactFragment2;
import com.zaltavio.hbzy.newmianfragment.HomeFragment;
import com.zaltavio.hbzy.newmianfragment.MineFragment;
import com.zaltavio.hbzy.version.VersionEntry;

import java.time.Duration;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen sends a user to login, shows its four tabs, the server's apps, and opens an app's screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.app();
    }

    @Test
    public void logsInThenShowsFourTabsAndOpensAnAppOfTheServersHomeConfiguration() throws Exception {
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.await(() -> shownTab(main) instanceof HomeFragment);

        tapTab(main, R.id.contact);
        StandIn.await(() -> shownTab(main) instanceof NewContactFragment2);
        tapTab(main, R.id.mine);
        StandIn.await(() -> shownTab(main) instanceof MineFragment);
        tapTab(main, R.id.work);
        // The work tab is ready only once the server's apps are shown, so the text is awaited
        // along with the fragment.
        StandIn.await(() -> shownTab(main) instanceof WorkHubFragment && StandIn.findText(root(main), "文档中心") != null);

        // The queue of started activities is emptied, so the check below sees only what the tap
        // started.
        shadowOf(app).clearNextStartedActivities();
        StandIn.clickText(root(main), "文档中心");
        assertNotNull(StandIn.nextStarted(DocumentCenterActivity.class));

        tapTab(main, R.id.main);
        StandIn.await(() -> shownTab(main) instanceof HomeFragment && StandIn.findText(root(main), "我的待办") != null);
    }

    @Test
    public void sendsAUserWhoseLastLoginIsTooOldBackToLogin() throws Exception {
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        // A fresh login time lets main go on without sending the user back to login.
        new VersionEntry("latest_login_time").save();
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        try (Realm realm = Realm.getDefaultInstance()) {
            // A managed Realm object may only be changed inside a write transaction on its own
            // instance, which is why the change is made before the realm closes.
            RealmCache loginTime = realm.where(RealmCache.class).equalTo("key", "latest_login_time").findFirst();
            // 15 × 24 × 3600 × 1000 = 1 296 000 000 ms, which moves the expiry 15 days into the
            // past.
            realm.executeTransaction(r -> loginTime.setExpireTime(System.currentTimeMillis() - 15 * 24 * 3600 * 1000L));
        }
        Robolectric.buildActivity(MainActivity.class).create();
        assertNotNull(StandIn.nextStarted(LoginActivity.class));
    }

    /** 应用设置 of the mine tab lists its own rows, and its 退出登录 ends the session. */
    @Test
    public void theAppSettingsListTheirRowsAndLogOutEndsTheSession() throws Exception {
        MainActivity main = StandIn.mainAfterLogin();
        // Presumably the upgrade prompt is put off so it does not cover the mine tab.
        StandIn.setGestureAndPutOffTheUpgrade();
        RememberedUserAgent agent = RememberedUserAgent.getInstance(app);
        tapTab(main, R.id.mine);
        StandIn.await(() -> shownTab(main) instanceof MineFragment);
        RecyclerView mine = shownTab(main).getView().findViewById(R.id.options);
        StandIn.await(() -> {
            // Rows further down are only laid out once scrolled into view, so each round scrolls
            // another 200 px until the row appears.
            mine.scrollBy(0, 200); // down the list, as a user scrolls
            return StandIn.findText(root(main), "应用设置") != null;
        });
        StandIn.clickText(root(main), "应用设置");
        HubActivity settings = Robolectric.buildActivity(HubActivity.class, StandIn.nextStarted(HubActivity.class)).setup().get();
        View rows = settings.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(rows, "密码修改") != null && StandIn.findText(rows, "清除缓存") != null);
        // 我的待办 is a home item, so it must not show among the settings rows.
        assertNull(StandIn.findText(rows, "我的待办"));

        StandIn.clickText(rows, "退出登录");
        // Logging out asks for confirmation in a dialog first.
        StandIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        StandIn.await(() -> !agent.isLoggedIn2());
        assertFalse(agent.hasLoggedUser());
    }

    /** A user's tap on a tab, not sooner than the tab bar takes one (it ignores taps within 100 ms of a switch, by the wall clock). */
    private static void tapTab(MainActivity main, int tab) throws InterruptedException {
        // Both clocks have to move: the looper's, for posted work, and the wall clock's, which is
        // the one the tab bar times its 100 ms window by.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(200);
        main.findViewById(tab).performClick();
    }

    private static View root(MainActivity main) {
        return main.getWindow().getDecorView();
    }

    /**
     * Null when no tab fragment is visible yet; callers await a type, so null simply means the tab
     * is not ready.
     */
    private static Fragment shownTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
