package com.zaltavio.hbzy.DataNotice;

import android.view.View;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.SjKbActivity;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 黄鹤楼分省市销售排名 ranks the server's latest day of sales by the home province's cities, the other provinces and their cities. */
@RunWith(RobolectricTestRunner.class)
public class HhTableActivityTest {

    @Test
    public void ranksTheDaysSalesByCityAndProvince() throws Exception {
        // The app is set up before the login.
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        HomeConfigNavigator.launchByFuncCode(main, "SJKB"); // 数据看板
        // The data board is opened, and its hhlshops entry starts the ranking table.
        Robolectric.buildActivity(SjKbActivity.class, StandIn.nextStarted(SjKbActivity.class)).setup().get().findViewById(R.id.hhlshops).performClick();
        HhTableActivity table = Robolectric.buildActivity(HhTableActivity.class, StandIn.nextStarted(HhTableActivity.class)).setup().get();
        // Every tab's texts are searched under the same root view.
        View root = table.getWindow().getDecorView();

        // 武汉市 420 on 400 a year before; 襄阳市 185 on 148
        StandIn.await(() -> StandIn.findText(root, "2026年12月03日黄鹤楼销售排名") != null && StandIn.findText(root, "420") != null
                && StandIn.findText(root, "5.0%") != null && StandIn.findText(root, "25.0%") != null);
        // The growth shown is (110 − 80) / 80 = 37.5%, with one decimal place.
        table.findViewById(R.id.sw).performClick(); // 省外: 河南省's two cities 110 on 80
        StandIn.await(() -> StandIn.findText(root, "河南省") != null && StandIn.findText(root, "110") != null
                && StandIn.findText(root, "37.5%") != null);
        // The growth shown is (90 − 100) / 100 = −10.0%, and the sign is shown for a fall.
        StandIn.clickText(root, "省外城市"); // 长沙市 90 on 100
        StandIn.await(() -> StandIn.findText(root, "长沙市") != null && StandIn.findText(root, "-10.0%") != null);
    }
}
