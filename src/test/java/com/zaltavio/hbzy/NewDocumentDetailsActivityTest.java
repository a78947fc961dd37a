package com.zaltavio.hbzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.zaltavio.hbzy.database.docs.DocumentCategoryObject;
import com.zaltavio.hbzy.docs.ui2.DocumentCenterActivity;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.realm.RealmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The document centre's and the notices' (ZYGG) lists show the server's documents; a tapped one shows its body and is read. */
@RunWith(RobolectricTestRunner.class)
public class NewDocumentDetailsActivityTest {

    @Test
    public void aDocumentOfTheDocumentCentreAndANoticeShowTheirBodies() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        // the start fetches the document centre's columns (the stand-in Realm's live results would change under its pager)
        StandIn.await(() -> RealmProvider.getRealm().where(DocumentCategoryObject.class).count() > 0);

        HomeConfigNavigator.launchByFuncCode(main, "WDZX_GZ");
        // Each list is opened through its home function code, as from the home grid.
        opensAndReads(DocumentCenterActivity.class, "新厂区建设进展顺利", "新厂区主体工程完工。", "D002");
        HomeConfigNavigator.launchByFuncCode(main, "ZYGG");
        // A notice's body is expected as raw HTML with its tags, while the centre's body is plain
        // text; both are compared exactly.
        opensAndReads(NoticeListActivity.class, "清明节放假安排", "<p>清明节放假三天，四月四日至六日。</p>", "GG002");
    }

    /**
     * Opens the list, taps the row with this title, and checks the details' title, exact body and
     * the server's read record for docId.
     */
    private static void opensAndReads(Class<? extends Activity> list, String title, String body, String docId) throws Exception {
        View root = Robolectric.buildActivity(list, StandIn.nextStarted(list)).setup().get().getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(root, title) != null);
        View row = StandIn.findText(root, title);
        // Climbs from the title to its row: either a view with its own click listener, or a direct
        // child of a list whose taps go through item clicks.
        while (!row.hasOnClickListeners() && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            AbsListView rows = (AbsListView) row.getParent();
            // A list row has no click listener of its own, so the tap is sent as the list sends
            // it: row, position and an id of 0.
            rows.performItemClick(row, rows.getPositionForView(row), 0);
        }

        NewDocumentDetailsActivity details = Robolectric.buildActivity(NewDocumentDetailsActivity.class,
                StandIn.nextStarted(NewDocumentDetailsActivity.class)).setup().get();
        StandIn.await(() -> StandIn.findText(details.getWindow().getDecorView(), title) != null);
        assertEquals(body, shadowOf((WebView) details.findViewById(R.id.html_content_view)).getLastLoadDataWithBaseURL().data);
        assertTrue(StandIn.server().readersOf(docId).contains("zhangsan"));
    }
}
