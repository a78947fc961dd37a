package com.zaltavio.hbzy.docs.ui;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zaltavio.hbzy.NewDocumentDetailsActivity;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.docs.api.DocumentListQueryParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nothing in the first commit opens DocumentListFragment; shown by itself for one category after a login. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListFragmentTest {

    @Test
    public void showsTheCategorysDocumentsAndOpensOne() throws Exception {
        StandIn.app();
        StandIn.mainAfterLogin();
        // Loading the list requires the login token to be set first, so the test waits for it.
        StandIn.await(() -> UserSession.INSTANCE.getToken() != null);
        DocumentListFragment list = new DocumentListFragment();
        Bundle args = new Bundle();
        args.putParcelable("query_params", new DocumentListQueryParams("0b0003e880108629", "", 1, 20));
        // The fragment reads its query from "query_params", so the argument is set before the
        // fragment is added.
        list.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when the decor view is
        // searched.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        View root = host.getWindow().getDecorView();
        // Two titles appearing shows the category's page has loaded.
        StandIn.await(() -> StandIn.findText(root, "如何修改登录密码？") != null && StandIn.findText(root, "收不到消息提醒？") != null);

        StandIn.clickText(root, "考勤打卡失败怎么办？");
        // A click opens the details screen with the document's id in the "id" extra.
        assertEquals("FD002", StandIn.nextStarted(NewDocumentDetailsActivity.class).getStringExtra("id"));
    }
}
