package com.zaltavio.hbzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 信息通报 lists the server's marketing documents of its type; a tapped one shows its body and is read. */
@RunWith(RobolectricTestRunner.class)
public class MarketDetailsActivityTest {

    @Test
    public void listsTheInformationReportsAndShowsATappedOnesBody() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        // The list is fetched with the session token, which exists only after the background
        // login.
        StandIn.await(() -> UserSession.INSTANCE.getToken() != null);

        HomeConfigNavigator.launchByFuncCode(main, "XXTB");
        HubActivity hub = Robolectric.buildActivity(HubActivity.class, StandIn.nextStarted(HubActivity.class)).setup().get();
        View list = hub.getWindow().getDecorView();
        // Only documents of the 信息通报 type are listed; 春节营销活动公告 is of another type.
        StandIn.await(() -> StandIn.findText(list, "终端走访情况通报") != null && StandIn.findText(list, "二月市场信息通报") != null);
        assertEquals(null, StandIn.findText(list, "春节营销活动公告"));

        StandIn.clickText(list, "二月市场信息通报");
        MarketDetailsActivity details = Robolectric.buildActivity(MarketDetailsActivity.class,
                StandIn.nextStarted(MarketDetailsActivity.class)).setup().get();
        View root = details.getWindow().getDecorView();
        // The 发布人 line shows only once the document has come from the server.
        StandIn.await(() -> StandIn.findText(root, "发布人:市场部") != null);
        WebView body = details.findViewById(R.id.contentwebview);
        // The body is loaded as HTML data with a base URL, so the check reads the last such load.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("二月受春节影响，终端备货增加。"));
        // Opening the report marks it read by the user on the server.
        assertTrue(StandIn.server().readersOf("MD002").contains("zhangsan"));
    }
}
