package com.zaltavio.hbzy;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ixmelor.android.agents.RememberedUserAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The marketing document list shows the server's documents of the type it is opened with. */
@RunWith(RobolectricTestRunner.class)
public class MarketListActivityTest {

    @Test
    public void showsTheServersMarketingDocumentsOfItsType() throws Exception {
        Application app = StandIn.app();
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        // Only documents of the type passed in "type" are listed; titlename is the screen's title.
        Intent intent = new Intent(app, MarketListActivity.class)
                .putExtra("type", "8a1c85893bdd22d3013bdf60793c0016")
                .putExtra("titlename", "信息通报");

        MarketListActivity list = Robolectric.buildActivity(MarketListActivity.class, intent).setup().get();
        View root = list.getWindow().getDecorView();
        // Both reports of this type must be shown.
        StandIn.await(() -> StandIn.findText(root, "一月市场信息通报") != null
                && StandIn.findText(root, "终端走访情况通报") != null);
        // A document of another type must not appear.
        assertNull(StandIn.findText(root, "春节营销活动公告"));
    }
}
