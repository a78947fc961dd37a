package com.zaltavio.hbzy.DataNotice;

import android.app.Activity;
import android.view.View;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.SjKbActivity;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 一二类销售排名 ranks the brands by the latest day's sales on the server, with their year to date, growth and share. */
@RunWith(RobolectricTestRunner.class)
public class OTTableActivityTest {

    @Test
    public void ranksTheBrandsFromTheServersSales() throws Exception {
        StandIn.app();
        StandIn.server().addSale("2026-12-03", "黄鹤楼(软蓝)", 100); // 软蓝 now leads the day: 185 to 105
        HomeConfigNavigator.launchByFuncCode(StandIn.mainAfterLogin(), "SJKB"); // 数据看板
        start(SjKbActivity.class).findViewById(R.id.importshops).performClick();
        View root = start(OTTableActivity.class).getWindow().getDecorView();

        // year to date 425 (last year 110), 51.2 % of the brands' 830; 黄鹤楼(硬1916) 405, +170 % on 150
        StandIn.await(() -> StandIn.findText(root, "185") != null && StandIn.findText(root, "425") != null
                && StandIn.findText(root, "51.2%") != null && StandIn.findText(root, "405") != null
                && StandIn.findText(root, "170.0%") != null && StandIn.findText(root, "2026年12月03日一二类销售排名") != null);

        // once the login has expired, the day before is refused and the user is logged out
        RememberedUserAgent agent = RememberedUserAgent.getInstance(root.getContext());
        agent.getUser().setUsertoken("expired");
        root.findViewById(R.id.downimage).performClick();
        StandIn.await(() -> !agent.getUser().isLogged());
    }

    private static <T extends Activity> T start(Class<T> activity) throws Exception {
        return Robolectric.buildActivity(activity, StandIn.nextStarted(activity)).setup().get();
    }
}
