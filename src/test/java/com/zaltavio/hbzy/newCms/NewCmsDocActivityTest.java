package com.zaltavio.hbzy.newCms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixmelor.android.daemon.DataSyncDaemonTaskService;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.myentity.Channel;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.cms.CMSWordCenter;
import com.zaltavio.hbzy.newCms.datasService.DataDetailsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Nothing in the first commit opens the legacy CMS list; it is opened here the way a channel opens its screen
 * (Channel.launch puts it under "CHANNEL"), for the word centre's channel 制度文件 once the word centre has synced the
 * channels. The list syncs the channel's documents, the query screen searches the server, the detail fetches a
 * document's content through DataDetailsService.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCmsDocActivityTest {

    /**
     * bindService from the app then connects to a service Robolectric has set up, returning that
     * service's binder.
     */
    private static <T extends Service> void bind(Activity activity, Class<T> service) {
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(activity.getApplication(),
                service), new ComponentName(activity, service), Robolectric.setupService(service).onBind(null));
    }

    private static ListView search(Activity query, String text) throws Exception {
        ((EditText) query.findViewById(R.id.edt_search_input)).setText(text);
        query.findViewById(R.id.btnDoSearch).performClick();
        ListView list = query.findViewById(R.id.ncmes_listView);
        // The search is done once the list is shown along with its footer, 没有更多了.
        StandIn.await(() -> list.getVisibility() == View.VISIBLE && StandIn.findText(list, text.isEmpty() ? "" : "没有更多了") != null);
        return list;
    }

    @Test
    public void theListShowsTheChannelsDocumentsTheQueryFindsOneByTitleAndItsDetailShowsBodyAndAttachments() throws Exception {
        StandIn.app();
        Activity main = StandIn.mainAfterLogin();
        // The token has to be there before the services below can talk to the server.
        StandIn.await(() -> UserSession.INSTANCE.getToken() != null);
        bind(main, DataSyncDaemonTaskService.class);
        bind(main, DataDetailsService.class);
        CMSWordCenter centre = Robolectric.buildActivity(CMSWordCenter.class).setup().get();
        // 制度文件 being shown means the word centre has synced the channels into the local database.
        StandIn.await(() -> StandIn.findText(centre.getWindow().getDecorView(), "制度文件") != null);
        Channel channel = null;
        for (Channel c : new LocalDataAccess(AppDatabaseHelper.getInstance(centre).getReadableDatabase(
                ZaltavioSecurity.getDatabasePassword())).getChannels(true)) {
            // The synced channels must include one titled C010; that one is 制度文件.
            if ("C010".equals(c.getTitle())) channel = c;
        }
        // The list is opened the way a channel opens its screen.
        channel.launch(centre, NewCmsDocActivity.class);
        NewCmsDocActivity list = Robolectric.buildActivity(NewCmsDocActivity.class,
                StandIn.nextStarted(NewCmsDocActivity.class)).setup().get();
        View root = list.getWindow().getDecorView();
        // the documents of its two sub-channels 管理制度 and 工作通报
        StandIn.await(() -> StandIn.findText(root, "安全生产管理规定") != null && StandIn.findText(root, "三月份工作通报") != null);

        StandIn.clickText(root, list.getString(R.string.cms_bottom_bar_search));
        Activity query = Robolectric.buildActivity(NcmsQueryActivity.class, StandIn.nextStarted(NcmsQueryActivity.class)).setup().get();
        ListView found = search(query, "安全");
        assertNotNull(StandIn.findText(found, "安全生产管理规定"));
        // The search filters by title, so a document without 安全 in its title must not be found.
        assertNull(StandIn.findText(found, "三月份工作通报"));

        // The single result sits at position 0.
        found.performItemClick(found.getChildAt(0), 0, 0);
        Activity detail = Robolectric.buildActivity(DocumentDetailsActivity.class,
                StandIn.nextStarted(DocumentDetailsActivity.class)).setup().get();
        View page = detail.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(page, "各部门应每月开展一次安全检查。") != null);
        assertNotNull(StandIn.findText(page, "安全检查表.pdf"));
        assertNotNull(StandIn.findText(page, "整改通知书.doc"));

        // The adapter counts its footer as well, so a count of 1 means no results.
        assertEquals(0, search(query, "不存在的标题").getAdapter().getCount() - 1); // only the footer
    }
}
