package com.zaltavio.hbzy.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmelor.android.prestruction.PreInstructionRepository;
import com.ixmelor.android.prestruction.log.FileLogger;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ScXyActivity;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.database.app.AppConvertKt;
import com.zaltavio.hbzy.database.app.AppDao;
import com.zaltavio.hbzy.device.bind.DeviceBindPromptActivity;
import com.zaltavio.hbzy.home.config.HomeConfigManager;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.login.LoginActivity;
import com.zaltavio.hbzy.manual.ManualActivity;
import com.zaltavio.hbzy.manual.NewFeatureShowcaseActivity;
import com.zaltavio.realm.RealmProvider;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * After a login the gesture password is set, which starts the main screen's chain: connection,
 * the server's newer version (upgrade prompt), then the device binding check, then the home configuration and the manual.
 * The user's data loaded after the login brings his pre-instruction; the app's log goes to the address it names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void aBoundUserGoesOnFromTheUpgradePromptToTheHomeConfigurationAndTheManual() throws Exception {
        StandIn.app();
        // The log line is written before login, so the upload checked at the end must contain it.
        FileLogger.write("首页加载完成");
        StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();

        ManualActivity manual = Robolectric.buildActivity(NewFeatureShowcaseActivity.class,
                StandIn.nextStarted(NewFeatureShowcaseActivity.class)).setup().get();
        // The showcase has two pages; -1 means the pager or its adapter is not there yet, so the
        // await keeps trying.
        StandIn.await(() -> pages(manual.findViewById(R.id.image_showcase)) == 2);

        // The configuration and the SCYX app row in the database must both be there before the app
        // can be looked up.
        StandIn.await(() -> HomeConfigManager.getInstance().getHomeMenu() != null && AppDao.AppQuery.hasApp("SCYX"));
        // The Realm results are used inside the try, before the realm is closed.
        try (Realm realm = RealmProvider.getRealm()) {
            HomeConfigNavigator.launchConfigItem(manual,
                    AppConvertKt.toHomeConfigItem(AppDao.AppQuery.queryAppsByFuncCode(realm, "SCYX").get(0)));
        }
        ScXyActivity marketing = Robolectric.buildActivity(ScXyActivity.class, StandIn.nextStarted(ScXyActivity.class)).setup().get();
        View root = marketing.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(root, "信息通报") != null && StandIn.findText(root, "营销公告") != null);

        StandInServer server = StandIn.server(); // zhangsan's pre-instruction names an upload address
        // The upload happens on its own schedule, so it is awaited rather than asserted.
        StandIn.await(() -> server.logUploads().stream()
                .anyMatch(l -> "zhangsan".equals(l.get("empCode")) && l.get("file").contains("首页加载完成")));
    }

    @Test
    public void aUserWhoseDeviceIsUnboundIsPromptedToBindItAfterTheUpgradePrompt() throws Exception {
        StandIn.app();
        FileLogger.write("首页加载完成");
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, StandIn.nextStarted(LoginActivity.class)).setup().get();
        ((TextView) login.findViewById(R.id.login_username)).setText("lisi");
        ((TextView) login.findViewById(R.id.login_password)).setText("Ls#2024pw");
        // This user's device is not bound, so the chain must stop at the bind prompt instead of
        // going on to the home configuration.
        login.findViewById(R.id.login_button).performClick();
        StandIn.setGestureAndPutOffTheUpgrade();

        assertNotNull(StandIn.nextStarted(DeviceBindPromptActivity.class));

        StandIn.await(() -> PreInstructionRepository.getInstance().getPreInstructionData() != null); // it names no upload address
        // Only once the pre-instruction has loaded does the lack of an upload for this user mean
        // anything.
        assertTrue(StandIn.server().logUploads().stream().noneMatch(l -> "lisi".equals(l.get("empCode"))));
        assertTrue(FileLogger.getLogFile().exists());
    }

    private static int pages(View view) {
        if (view instanceof ViewPager) {
            // -1, not 0, while the adapter is unset, so the caller can tell "not ready" from an
            // empty pager.
            return ((ViewPager) view).getAdapter() == null ? -1 : ((ViewPager) view).getAdapter().getCount();
        }
        // For a view that is not a group the loop never runs, and -1 is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int count = pages(((ViewGroup) view).getChildAt(i));
            if (count >= 0) {
                return count;
            }
        }
        return -1;
    }
}
