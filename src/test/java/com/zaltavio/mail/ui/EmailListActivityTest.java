package com.zaltavio.mail.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.app.PersonalInfoManager;

import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailListActivityTest {

    /** J9: a row of the inbox (我的邮件 on the home grid) opens the mail, which the server then holds as read; its 删除 moves it to the trash. */
    @Test
    public void aRowOpensTheMailWhichIsReadThenDeleted() throws Exception {
        StandIn.app();
        StandInServer server = StandIn.server();
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        View home = main.getWindow().getDecorView();
        StandIn.await(() -> PersonalInfoManager.getInstance().getPersonalInfo() != null && StandIn.findText(home, "我的邮件") != null);
        StandIn.clickText(home, "我的邮件");
        EmailListActivity inbox = Robolectric.buildActivity(EmailListActivity.class, StandIn.nextStarted(EmailListActivity.class)).setup().get();
        View mails = inbox.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(mails, "季度报表请查收") != null);
        assertEquals("UNREAD", server.mail("zhangsan@example.com", "102").get("status"));

        StandIn.clickText(mails, "季度报表请查收");
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class, StandIn.nextStarted(EmailDetailActivity.class)).setup().get();
        StandIn.await(() -> StandIn.findText(detail.getWindow().getDecorView(), "王五") != null
                && "READ".equals(server.mail("zhangsan@example.com", "102").get("status")));

        detail.findViewById(R.id.action_delete).performClick();
        StandIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        StandIn.await(() -> "Trash".equals(server.mail("zhangsan@example.com", "102").get("folder"))
                && ((RecyclerView) inbox.findViewById(R.id.mail_list)).getAdapter().getItemCount() == 1);
    }
}
