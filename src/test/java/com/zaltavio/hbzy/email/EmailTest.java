package com.zaltavio.hbzy.email;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.server.AbstractServer;
import com.icegreen.greenmail.smtp.SmtpManager;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.app.PersonalInfoManager;
import com.zaltavio.hbzy.main.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * These shadows stand in for Robolectric's tab shadows, so the inbox tab's activity really starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabActivity.class, RealTabActivity.RealTabHost.class, RealTabActivity.RealTabSpec.class, RealTabActivity.NoSandbox.class})
public class EmailTest {

    /**
     * New mail off, the mail server GreenMail. 我的邮件 opens Email, whose EmailLogin checks the account: with a
     * wrong password the IMAP login is refused and SMTP never asked; with the right one SMTP's login is accepted too.
     * The inbox tab then lists the server's mails newest first; a long press and 删除 remove one on the server.
     */
    @Test
    public void emailLoginChecksTheAccountThenTheInboxListsAndDeletes() throws Exception {
        // Records the outcome of each SMTP login. A copy-on-write list lets the mail server's
        // threads add to it while the test thread reads it.
        List<Boolean> smtpLogins = new CopyOnWriteArrayList<>();
        GreenMail mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP)) {
            @Override
            protected Map<String, AbstractServer> createServices(ServerSetup[] setups, Managers imap) {
                // SMTP checks against the IMAP user manager, so both accept the same accounts, and
                // each check's result is recorded.
                SmtpManager smtp = new SmtpManager(imap.getImapHostManager(), new UserManager(imap.getImapHostManager()) {
                    @Override
                    public boolean test(String login, String password) {
                        smtpLogins.add(imap.getUserManager().test(login, password));
                        return smtpLogins.get(smtpLogins.size() - 1);
                    }
                });
                // The managers are replaced before super.createServices, so SMTP is built with the
                // recording user manager.
                managers = new Managers() {
                    public ImapHostManager getImapHostManager() { return imap.getImapHostManager(); }
                    public UserManager getUserManager() { return imap.getUserManager(); }
                    public SmtpManager getSmtpManager() { return smtp; }
                };
                return super.createServices(setups, managers);
            }
        };
        mail.start();
        // This password differs from the one the app sends, so the first IMAP login is refused.
        GreenMailUser zhangsan = mail.setUser("zhangsan@example.com", "zhangsan@example.com", "not-the-token");
        // 周报 is delivered before 月报, so newest first puts 月报 at the top.
        zhangsan.deliver(GreenMailUtil.createTextEmail("zhangsan@example.com", "lisi@example.com", "周报", "本周", mail.getSmtp().getServerSetup()));
        zhangsan.deliver(GreenMailUtil.createTextEmail("zhangsan@example.com", "wangwu@example.com", "月报", "本月", mail.getSmtp().getServerSetup()));
        System.setProperty("hbzy.mail.new", "false");
        System.setProperty("hbzy.mail.check", "true");
        // The app is pointed at GreenMail's dynamic ports, which differ on each run.
        System.setProperty("hbzy.mail.imap.port", String.valueOf(mail.getImap().getPort()));
        System.setProperty("hbzy.mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        View home = main.getWindow().getDecorView();
        StandIn.await(() -> PersonalInfoManager.getInstance().getPersonalInfo() != null && StandIn.findText(home, "我的邮件") != null);
        StandIn.clickText(home, "我的邮件");
        Email refused = Robolectric.buildActivity(Email.class, StandIn.nextStarted(Email.class)).setup().get();
        StandIn.await(() -> ShadowToast.getLatestToast() != null); // the inbox's login refused
        // A further second gives any SMTP login time to happen; after a refused IMAP login the
        // list must still be empty.
        StandIn.await(() -> false, 1000);
        assertEquals(Arrays.asList(), smtpLogins);
        refused.finish();

        // The password the app logs in with, so both logins now succeed.
        zhangsan.setPassword("mt-zhangsan-7f3a");
        StandIn.clickText(home, "我的邮件");
        Email email = Robolectric.buildActivity(Email.class, StandIn.nextStarted(Email.class)).setup().get();
        StandIn.await(() -> smtpLogins.contains(true));
        // The inbox tab's list is the first child of its content view.
        ListView inbox = (ListView) ((ViewGroup) email.getLocalActivityManager().getActivity("inbox").findViewById(android.R.id.content)).getChildAt(0);
        StandIn.await(() -> inbox.getCount() == 2);
        assertEquals("月报", inbox.getItemAtPosition(0).toString().split("\n")[0]);

        // Position 1 is the older 周报, so after the delete only 月报 is left on the server.
        inbox.getOnItemLongClickListener().onItemLongClick(inbox, inbox.getChildAt(1), 1, 1);
        StandIn.clickText(email.getWindow().getDecorView(), "删除");
        StandIn.await(() -> inbox.getCount() == 1 && mail.getReceivedMessages().length == 1);
        assertEquals("月报", mail.getReceivedMessages()[0].getSubject());
        mail.stop();
    }
}
