package com.zaltavio.hbzy.main;

import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.app.ChangePassword;
import com.zaltavio.hbzy.home.config.HomeConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app settings screen lists the 应用设置 (YYSZ) items of the server's home configuration and opens one. */
@RunWith(RobolectricTestRunner.class)
public class FrontSetActivityTest {

    @Test
    public void listsTheSettingsItemsOfTheHomeConfigurationAndOpensOne() throws Exception {
        Application app = StandIn.app();
        // The user logs in and the configuration is fetched directly, without going through the
        // login screen or main.
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        HomeConfigManager.getInstance().fetchHomeConfig();

        FrontSetActivity settings = Robolectric.buildActivity(FrontSetActivity.class).setup().get();
        // 退出登录 is awaited as the sign that the list has been filled.
        StandIn.await(() -> StandIn.findText(settings.getWindow().getDecorView(), "退出登录") != null);
        assertNotNull(StandIn.findText(settings.getWindow().getDecorView(), "清除缓存"));

        StandIn.clickText(settings.getWindow().getDecorView(), "密码修改");
        // A tap on 密码修改 must start the password change screen.
        assertNotNull(StandIn.nextStarted(ChangePassword.class));
    }
}
