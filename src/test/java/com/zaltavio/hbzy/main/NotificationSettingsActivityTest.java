package com.zaltavio.hbzy.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;

import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A tapped kind of notice is switched on the server, and the switch shows the server's answer (公告通知 can't be turned off). */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    @Test
    public void theSwitchShowsWhatTheServerKept() throws Exception {
        StandIn.app();
        StandInServer server = StandIn.server();
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.await(() -> RememberedUserAgent.getLoggedUid() != null);
        // The settings are opened by their function code, as the home configuration would open
        // them.
        HomeConfigNavigator.launchByFuncCode(main, "TZ"); // 通知
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class,
                StandIn.nextStarted(NotificationSettingsActivity.class)).setup().get();
        View root = settings.getWindow().getDecorView();
        // The row is awaited both shown and switched on, which is the server's starting state for
        // this user.
        StandIn.await(() -> StandIn.findText(root, "邮件提醒") != null && on(root, "邮件提醒"));

        tap(root, "邮件提醒");
        StandIn.await(() -> !on(root, "邮件提醒"));
        // The server's own record must agree with what the switch shows.
        assertFalse(server.receivesNotice("zhangsan", 3));

        tap(root, "公告通知");
        // The server refuses this change, and the screen reports it in a toast.
        StandIn.await(() -> "设置失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal, the switch must keep the server's value rather than follow the tap.
        assertTrue(on(root, "公告通知"));
        assertTrue(server.receivesNotice("zhangsan", 1));
    }

    /**
     * The named text must lie inside a row of a ListView; the climb stops at the view whose parent
     * is the list.
     */
    private static View row(View root, String name) {
        View row = StandIn.findText(root, name);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        return row;
    }

    private static boolean on(View root, String name) {
        return ((CompoundButton) row(root, name).findViewById(R.id.checkbox)).isChecked();
    }

    private static void tap(View root, String name) {
        View row = row(root, name);
        ListView list = (ListView) row.getParent();
        // The list needs the row's position to dispatch the click; the id is not used here.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }
}
