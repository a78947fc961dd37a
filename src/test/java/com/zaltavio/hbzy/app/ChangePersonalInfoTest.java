package com.zaltavio.hbzy.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.agents.PhoneShowModel;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.UserModel;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.deamon.OASyncDeamonTaskService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的资料 (ChangePersonalInfo, which nothing in the app opens) saves lisi's address and default phone through
 * TaskDispatcher, the OA daemon service and OaTaskRunner; the server keeps them and a new screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePersonalInfoTest {

    @Test
    public void theServerKeepsTheNewAddressAndDefaultPhone() throws Exception {
        Application app = StandIn.app();
        // Logs in directly with the account's credentials, without any login screen.
        RememberedUserAgent.getInstance(app).loginWithCredentials("lisi", "Ls#2024pw");
        // Binding to the daemon service reaches a service created here, so the save goes through
        // it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OASyncDeamonTaskService.class),
                Robolectric.setupService(OASyncDeamonTaskService.class).onBind(null));
        ChangePersonalInfo screen = open();
        ((EditText) screen.findViewById(R.id.contact_officeaddress)).setText("分部大楼 301");
        ((EditText) phone(screen)).setText("13900000009");
        screen.findViewById(R.id.ok).performClick();
        // The toast shows once the save is done; only then is the server's copy checked.
        StandIn.await(() -> "修改用户信息成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("分部大楼 301", StandIn.server().userValue("lisi", "address"));
        assertEquals("13900000009", StandIn.server().userValue("lisi", "mobile"));

        // A second screen, built from freshly reloaded information, shows that the values came
        // back from the server.
        ChangePersonalInfo again = open();
        assertEquals("分部大楼 301", ((TextView) again.findViewById(R.id.contact_officeaddress)).getText().toString());
        assertEquals("13900000009", phone(again).getText().toString());
    }

    /** The screen with lisi's information as the app loads it from the server (remote/user/info). */
    private static ChangePersonalInfo open() throws Exception {
        // Reloaded first, so the screen is built from what the server holds now.
        PersonalInfoManager.getInstance().reload();
        PersonalInfo info = PersonalInfoManager.getInstance().getPersonalInfo();
        UserModel user = new UserModel();
        user.setUsername(info.getName());
        user.setUseraddress(info.person.address);
        List<PhoneShowModel> phones = new ArrayList<PhoneShowModel>();
        // Each phone keeps its default flag.
        for (PersonalInfo.TelBean tel : info.tel) {
            PhoneShowModel phone = new PhoneShowModel();
            phone.setPhone(tel.tel);
            phone.setPhonemr(tel.isdefaul);
            phones.add(phone);
        }
        user.setPhonemodellist(phones);
        ChangePersonalInfo screen = Robolectric.buildActivity(ChangePersonalInfo.class,
                new Intent().putExtra("muserinfo", user)).setup().get();
        // The account has exactly one phone; phone() reads row 0.
        StandIn.await(() -> ((ListView) screen.findViewById(R.id.phonechangelist)).getChildCount() == 1);
        return screen;
    }

    private static TextView phone(ChangePersonalInfo screen) {
        return (TextView) ((ListView) screen.findViewById(R.id.phonechangelist)).getChildAt(0).findViewById(R.id.changephonetext);
    }
}
