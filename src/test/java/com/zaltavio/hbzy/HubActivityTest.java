package com.zaltavio.hbzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixmelor.android.LogTracker;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.Check.CheckFragment;
import com.zaltavio.hbzy.agent.VisitPollcy.AgentListFragment;
import com.zaltavio.hbzy.app.MyFavoriteContactsFragment;
import com.zaltavio.hbzy.database.app.AppDao.AppQuery;
import com.zaltavio.hbzy.database.app.AppObject;
import com.zaltavio.hbzy.database.msg.MessageSummaryObject;
import com.zaltavio.hbzy.docs.ui2.DocumentSummaryListFragment;
import com.zaltavio.hbzy.feedback.AddFeedbackFragment;
import com.zaltavio.hbzy.feedback.FeedbackFragment;
import com.zaltavio.hbzy.home.appgrid.MarketingFragment;
import com.zaltavio.hbzy.messages.ui.MessageCenterFragment;
import com.zaltavio.hbzy.messages.ui.SpecificMessageListFragment;
import com.zaltavio.hbzy.newcontact.FavoriteContactsFragment;
import com.zaltavio.hbzy.newmianfragment.ApplicationSetFragment;
import com.zaltavio.hbzy.newmianfragment.EditAppFragment;
import com.zaltavio.hbzy.newmianfragment.PicPathDetailsFragment;
import com.zaltavio.hbzy.newmianfragment.SecretFragment;
import com.zaltavio.realm.RealmProvider;

import java.util.function.Consumer;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HubActivity hosts the fragment its callers ask for; EditAppFragment takes an app off the home page and saves the order. */
@RunWith(RobolectricTestRunner.class)
public class HubActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.app();
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
    }

    @Test
    public void opensTheFragmentOfEachId() throws Exception {
        MessageSummaryObject summary = new MessageSummaryObject();
        summary.setId("notice");
        summary.setLabel("公告");
        hosts(c -> HubActivity.launcher.launchFeedback(c), FeedbackFragment.class);
        hosts(c -> HubActivity.launcher.openFeedback(c), AddFeedbackFragment.class);
        hosts(c -> HubActivity.launcher.launchYs(c), SecretFragment.class);
        hosts(c -> HubActivity.launcher.launchYySettings(c), ApplicationSetFragment.class);
        hosts(c -> HubActivity.launcher.launchAttendance(c), CheckFragment.class);
        hosts(c -> HubActivity.launcher.launchSettingsHub(c), MarketingFragment.class);
        hosts(c -> HubActivity.launcher.openSearch(c, 0), AgentListFragment.class);
        hosts(c -> HubActivity.launcher.launch(c, "公告", "ZYGG"), DocumentSummaryListFragment.class);
        hosts(c -> HubActivity.launcher.launchLocalEdit(c), EditAppFragment.class);
        hosts(c -> HubActivity.Companion.startPicPathDetails(c, "1", "{}"), PicPathDetailsFragment.class);
        hosts(c -> HubActivity.Companion.startMessageCenter(c), MessageCenterFragment.class);
        hosts(c -> HubActivity.Companion.startSpecificMessageList(c, summary), SpecificMessageListFragment.class);
        hosts(c -> HubActivity.launcher.readParams(c), FavoriteContactsFragment.class);
    }

    @Test
    public void theLogTrackerListsTheRequestsTracked() throws Exception {
        LogTracker.INSTANCE.toggleTrack();
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        HubActivity.Companion.showLogTracker(app);
        HubActivity hub = Robolectric.buildActivity(HubActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(MyFavoriteContactsFragment.class, hub.getSupportFragment().getClass());
        StandIn.await(() -> StandIn.findText(hub.getWindow().getDecorView(), com.ixmelor.android.AppConfig.getServerUrl() + "remote/user/login") != null);
    }

    @Test
    public void editAppsTakesAnAppOffTheHomePageAndSavesTheOrder() throws Exception {
        AppQuery.INSTANCE.loadApps();
        Realm realm = RealmProvider.getRealm();
        StandIn.await(() -> AppQuery.currentUserApps(realm, true, true).size() > 1);
        String first = AppQuery.currentUserApps(realm, true, true).get(0).getName();
        HubActivity.launcher.launchLocalEdit(app);
        HubActivity hub = Robolectric.buildActivity(HubActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        StandIn.await(() -> StandIn.findText(hub.getWindow().getDecorView(), first) != null);
        ((View) StandIn.findText(hub.getWindow().getDecorView(), first).getParent()).findViewById(R.id.action).performClick();
        hub.findViewById(R.id.basic_action_text).performClick();

        StandIn.await(hub::isFinishing);
        AppObject moved = realm.where(AppObject.class).equalTo("funcName", first).findFirst();
        assertFalse(moved.getHasShow());
        assertEquals(1, AppQuery.currentUserApps(realm, true, true).get(0).getPositionAtHomepage());
    }

    private void hosts(Consumer<Application> start, Class<? extends Fragment> fragment) {
        start.accept(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        HubActivity hub = Robolectric.buildActivity(HubActivity.class, intent).setup().get();
        assertEquals(fragment, hub.getSupportFragment().getClass());
    }
}
