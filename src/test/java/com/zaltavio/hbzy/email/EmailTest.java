package com.zaltavio.hbzy.email;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.app.PersonalInfoManager;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabActivity.class, RealTabActivity.RealTabHost.class, RealTabActivity.RealTabSpec.class, RealTabActivity.NoSandbox.class})
public class EmailTest {

    /**
     * J10: with new mail off, 我的邮件 opens Email, whose inbox tab lists the mails of the IMAP server (GreenMail),
     * newest first; a long press and the delete action remove one on the server.
     */
    @Test
    public void theInboxListsTheServersMailsAndDeletesOne() throws Exception {
        GreenMail mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mail.start();
        mail.setUser("zhangsan@example.com", "zhangsan@example.com", "mt-zhangsan-7f3a");
        GreenMailUtil.sendTextEmail("zhangsan@example.com", "lisi@example.com", "周报", "本周", mail.getSmtp().getServerSetup());
        GreenMailUtil.sendTextEmail("zhangsan@example.com", "wangwu@example.com", "月报", "本月", mail.getSmtp().getServerSetup());
        System.setProperty("hbzy.mail.new", "false");
        System.setProperty("hbzy.mail.imap.port", String.valueOf(mail.getImap().getPort()));
        System.setProperty("hbzy.mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        View home = main.getWindow().getDecorView();
        StandIn.await(() -> PersonalInfoManager.getInstance().getPersonalInfo() != null && StandIn.findText(home, "我的邮件") != null);
        StandIn.clickText(home, "我的邮件");
        Email email = Robolectric.buildActivity(Email.class, StandIn.nextStarted(Email.class)).setup().get();
        ListView inbox = (ListView) ((ViewGroup) email.getLocalActivityManager().getActivity("inbox").findViewById(android.R.id.content)).getChildAt(0);
        StandIn.await(() -> inbox.getCount() == 2);
        assertEquals("月报", inbox.getItemAtPosition(0).toString().split("\n")[0]);

        inbox.getOnItemLongClickListener().onItemLongClick(inbox, inbox.getChildAt(1), 1, 1);
        StandIn.clickText(email.getWindow().getDecorView(), "删除");
        StandIn.await(() -> inbox.getCount() == 1 && mail.getReceivedMessages().length == 1);
        assertEquals("月报", mail.getReceivedMessages()[0].getSubject());
        mail.stop();
    }
}
