package com.zaltavio.hbzy.cms;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;

import com.ixmelor.android.daemon.DataSyncDaemonTaskService;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.main.FrontSetFragment;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FrontSetFragment's 文档中心 row opens the word centre, which syncs the server's client apps and shows the channels
 * of the document app (ECM) the user may see. MainActivity creates the fragment but shows MineFragment in its place, so
 * the fragment is put on the main screen here.
 */
@RunWith(RobolectricTestRunner.class)
public class CMSWordCenterTest {

    @Test
    public void theWordCentreRowShowsTheChannelsOfTheServersDocumentApp() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        // The word centre is opened only once the session holds a token.
        StandIn.await(() -> UserSession.INSTANCE.getToken() != null);
        // the data sync service the word centre binds (Robolectric hands an unregistered one a null binder)
        DataSyncDaemonTaskService sync = Robolectric.setupService(DataSyncDaemonTaskService.class);
        // Binding to the service's component now yields the set-up service's own binder.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, DataSyncDaemonTaskService.class), sync.onBind(null));
        FrontSetFragment frontSet = new FrontSetFragment();
        // commitNow creates the fragment's view at once, so the next step can find the row.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frontSet).commitNow();

        frontSet.getView().findViewById(R.id.wordContent).performClick();
        CMSWordCenter centre = Robolectric.buildActivity(CMSWordCenter.class, StandIn.nextStarted(CMSWordCenter.class)).setup().get();
        View root = centre.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(root, "通知公告") != null && StandIn.findText(root, "规章制度") != null);
        assertNull(StandIn.findText(root, "工作动态")); // a channel of the web app oa
    }
}
