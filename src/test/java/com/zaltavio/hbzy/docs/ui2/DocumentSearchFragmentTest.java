package com.zaltavio.hbzy.docs.ui2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zaltavio.hbzy.NewDocumentDetailsActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.UserSession;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Document search. Nothing in the document centre's code opens DocumentSearchFragment (only the demo screen
 * DemoFragmentActivity's "docSearch" does), so the test shows it by itself, after a login, for all categories.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentSearchFragmentTest {

    /**
     * Types the term, presses the search label and waits until the list gets a new adapter. A
     * search that kept the same adapter would make this wait time out.
     */
    private static RecyclerView.Adapter<?> search(View root, String term) throws Exception {
        RecyclerView results = find(root);
        RecyclerView.Adapter<?> before = results.getAdapter();
        ((EditText) ((android.view.ViewGroup) results.getParent()).getChildAt(0)).setText(term);
        StandIn.clickText(root, root.getContext().getString(R.string.cms_bottom_bar_search));
        StandIn.await(() -> results.getAdapter() != before);
        return results.getAdapter();
    }

    /**
     * Depth-first; returns the first RecyclerView found, or null if there is none.
     */
    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((android.view.ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void aWordOfTheTitlesFindsTwoDocumentsOneOpensAnEmptyTermAsksTheServerNothing() throws Exception {
        StandIn.app();
        StandIn.mainAfterLogin();
        StandIn.await(() -> UserSession.INSTANCE.getToken() != null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DocumentSearchFragment.Companion.newInstance(Collections.<String>emptyList())).commitNow();
        View root = host.getWindow().getDecorView();

        search(root, "年度");
        StandIn.await(() -> StandIn.findText(root, "公司召开年度工作会议") != null && StandIn.findText(root, "行业年度数据发布") != null);
        // A title without 年度 must not match.
        assertNull(StandIn.findText(root, "新厂区建设进展顺利"));

        // an empty term: DocumentCenter.searchDocuments asks the server nothing; the list shows what is stored here
        search(root, "");
        StandIn.await(() -> StandIn.findText(root, "行业年度数据发布") != null);
        assertNull(StandIn.findText(root, "新厂区建设进展顺利"));

        StandIn.clickText(root, "行业年度数据发布");
        assertNotNull(StandIn.nextStarted(NewDocumentDetailsActivity.class));
    }
}
