package com.zaltavio.hbzy.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.daemon.DataSyncDaemonTaskService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zaltavio.hbzy.EmailLogin;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.app.PersonalInfoManager;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.contact.db.ContactsInitializer;
import com.zaltavio.hbzy.email.MessageCompose;
import com.zaltavio.hbzy.newcontact.EmployeeManager;
import com.zaltavio.hbzy.newcontact.NewPersonDetails;

import jakarta.mail.internet.InternetAddress;

import kotlinx.coroutines.experimental.Job;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The old contacts screens (nothing in the app opens them: tested from themselves), on the directory that the
 * login loads from the server: the organization opens at the user's unit, goes back to the company's departments
 * and into one; the query finds an employee by name. A row opens the person's card; its 邮件 action writes to him.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationContactFragmentTest {

    /**
     * Runs before every test, so each one starts logged in as zhangsan with the directory already
     * in the local database.
     */
    @Before
    public void loadTheDirectory() throws Exception {
        StandIn.app();
        RememberedUserAgent.getInstance(RuntimeEnvironment.getApplication()).loginWithCredentials("zhangsan", "Zs#2024pw");
        Job job = ContactsInitializer.INSTANCE.fetchContactsAsync();
        // fetchContactsAsync only starts the load. The wait needs the job finished and unit D200
        // holding employees, because the screens read those rows.
        StandIn.await(() -> job.isCompleted() && !EmployeeManager.ContactUtil.getEmployees("D200").isEmpty());
        DataSyncDaemonTaskService sync = Robolectric.setupService(DataSyncDaemonTaskService.class);
        // A bindService to DataSyncDaemonTaskService is answered with the binder of the service
        // set up here, so a bind from the screens reaches a running instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DataSyncDaemonTaskService.class), sync.onBind(null));
    }

    @Test
    public void showsTheUsersUnitThenTheDepartmentsAndTheirPeople() throws Exception {
        View root = openOrganization();
        // The organization opens at the user's own unit: 办公室 and 张三 show before any navigation.
        StandIn.await(() -> StandIn.findText(root, "办公室") != null && StandIn.findText(root, "张三") != null);

        root.findViewById(R.id.btn_org_backbutton).performClick();
        // 张三 must be gone after going back. That proves the list was replaced by the departments,
        // not added to.
        StandIn.await(() -> StandIn.findText(root, "示例集团总部") != null && StandIn.findText(root, "市场部") != null
                && StandIn.findText(root, "财务部") != null && StandIn.findText(root, "张三") == null);

        clickRow(root, "市场部");
        StandIn.await(() -> StandIn.findText(root, "李四") != null && StandIn.findText(root, "010-60000012") != null);
        clickRow(root, "李四");
        // The card gets the employee's userId, not the name shown in the row.
        assertEquals("lisi", StandIn.nextStarted(NewPersonDetails.class).getStringExtra("userId"));
    }

    @Test
    public void theQueryFindsAnEmployeeByName() throws Exception {
        ContactQuery query = Robolectric.buildActivity(ContactQuery.class).setup().get();
        View root = query.getWindow().getDecorView();
        Thread.sleep(200);
        ((SearchView) query.findViewById(R.id.query_condit)).setQuery("李", false);
        StandIn.await(() -> StandIn.findText(root, "李四") != null);
        clickRow(root, "李四");
        Intent card = StandIn.nextStarted(NewPersonDetails.class);
        assertEquals("lisi", card.getStringExtra("userId"));
    }

    /**
     * With the built-in mail client (new mail off), a person's row swiped open offers 邮件, which opens MessageCompose
     * on his address; what is written there is sent over the account that the login configures (GreenMail's SMTP).
     */
    @Test
    public void theRowsMailActionComposesAMailThatTheMailServerReceives() throws Exception {
        // dynamicPort picks a free port. Its number reaches the app only through
        // hbzy.mail.smtp.port below.
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        mail.setUser("zhangsan@example.com", "zhangsan@example.com", "mt-zhangsan-7f3a");
        // Both properties are set before the reload and the mail login, so the account they
        // configure points at this server.
        System.setProperty("hbzy.mail.new", "false");
        System.setProperty("hbzy.mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        PersonalInfoManager.getInstance().reload(); // as after the login: the user's mail address and token
        EmailLogin.startLogin(RuntimeEnvironment.getApplication()); // as 我的邮件 does: the mail account
        View root = openOrganization();
        StandIn.await(() -> StandIn.findText(root, "张三") != null);
        root.findViewById(R.id.btn_org_backbutton).performClick();
        StandIn.await(() -> StandIn.findText(root, "市场部") != null);
        clickRow(root, "市场部");
        StandIn.await(() -> StandIn.findText(root, "李四") != null);

        ((ViewGroup) ((ViewGroup) row(root, "李四")).getChildAt(0)).getChildAt(2).performClick(); // the row's menu: 电话, 短信, 邮件
        // The compose screen is built from the intent the 邮件 action started, so the recipient's
        // address arrives the way the app passes it.
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, StandIn.nextStarted(MessageCompose.class)).setup().get();
        ((EditText) compose.findViewById(R.id.subject)).setText("会议");
        ((EditText) compose.findViewById(R.id.message_content)).setText("周五下午开会");
        compose.findViewById(R.id.send).performClick();
        // Sending does not finish within the click. Exactly one message must arrive.
        StandIn.await(() -> mail.getReceivedMessages().length == 1);
        assertEquals("lisi@example.com", ((InternetAddress) mail.getReceivedMessages()[0].getAllRecipients()[0]).getAddress());
        assertEquals("会议", mail.getReceivedMessages()[0].getSubject());
        mail.stop();
    }

    /**
     * A bare FragmentActivity hosts the fragment, since nothing in the app opens it.
     */
    private static View openOrganization() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow, so the fragment's views exist when the decor view is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrganizationContactFragment()).commitNow();
        return host.getWindow().getDecorView();
    }

    /** The list row that shows this text. */
    private static View row(View root, String text) {
        View view = StandIn.findText(root, text);
        // Climbs to the ListView's direct child, the row itself. The text must be shown and inside
        // a ListView; otherwise findText gives null or the climb runs past the root, and either
        // fails.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the list row that shows this text. */
    private static void clickRow(View root, String text) {
        View view = row(root, text);
        ListView list = (ListView) view.getParent();
        int position = list.getPositionForView(view);
        // Position and id go through as a real tap passes them, so the item listener sees the same
        // arguments.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }
}
