package com.zaltavio.hbzy.demos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.chat.activity.ConversationListFragment;
import com.zaltavio.hbzy.docs.ui2.DocumentCenterActivity;
import com.zaltavio.hbzy.docs.ui2.DocumentCenterFragment;
import com.zaltavio.hbzy.docs.ui2.DocumentSearchFragment;
import com.zaltavio.hbzy.home.appgrid.WorkHubFragment;
import com.zaltavio.hbzy.newmianfragment.HomeFragment;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DemoFragmentActivity, which nothing in the app opens, shows each of its pages in its frame. */
@RunWith(RobolectricTestRunner.class)
public class DemoFragmentActivityTest {

    @Test
    public void eachPageShowsInTheFrame() throws Exception {
        android.app.Activity main = StandIn.mainWithMessageCenter();
        // Started with "documents", the demo launches DocumentCenterActivity. The pages below are
        // built directly from an intent instead.
        DemoFragmentActivity.Companion.start(main, "documents", Collections.<String>emptyList());
        StandIn.nextStarted(DocumentCenterActivity.class);
        // pages and fragments pair by index, so both arrays must keep the same length and order.
        String[] pages = {"documents", "docSearch", "chat", "work", "home"};
        Class<?>[] fragments = {DocumentCenterFragment.class, DocumentSearchFragment.class, ConversationListFragment.class,
                WorkHubFragment.class, HomeFragment.class};
        for (int i = 0; i < pages.length; i++) {
            Intent intent = new Intent(main, DemoFragmentActivity.class).putExtra("fragmentId", pages[i])
                    .putStringArrayListExtra("categories", new ArrayList<String>());
            DemoFragmentActivity demo = Robolectric.buildActivity(DemoFragmentActivity.class, intent).setup().get();
            // The demo puts its page in the container whose id is 1.
            Fragment page = demo.getSupportFragmentManager().findFragmentById(1);
            assertEquals(fragments[i], page.getClass());
            // isShown holds only if the view and all its ancestors are visible and attached to a
            // window.
            assertTrue(page.getView().isShown());
        }
    }
}
