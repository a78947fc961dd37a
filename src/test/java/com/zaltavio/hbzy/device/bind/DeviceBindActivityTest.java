package com.zaltavio.hbzy.device.bind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.login.LoginActivity;
import com.zaltavio.hbzy.main.MainActivity;

import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Lisi binds this device with the SMS code (a wrong one is refused), asks to unbind it, and zhangsan's approval unbinds it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindActivityTest {

    @Test
    public void bindsWithTheSmsCodeAndUnbindsOnceAnotherUserApproves() throws Exception {
        Application app = StandIn.app();
        StandInServer server = StandIn.server();
        // This device id must show on the bind screen and be stored by the server as lisi's bound
        // device.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("867530901234567");
        // Built before the login so the launches by function code later have a host activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // lisi logs in as in StandIn.mainAfterLogin
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_username)).setText("lisi");
        ((TextView) login.findViewById(R.id.login_password)).setText("Ls#2024pw");
        login.findViewById(R.id.login_button).performClick();
        StandIn.setGestureAndPutOffTheUpgrade(); // the gesture set after the login starts the checks
        // Each screen is built from the intent the previous step started, so the prompt must be
        // shown before its button leads to DeviceBindActivity.
        start(DeviceBindPromptActivity.class).findViewById(R.id.navigate_to_device_bind).performClick();
        DeviceBindActivity bind = start(DeviceBindActivity.class);
        bind.findViewById(R.id.yzmcms).performClick();
        // The code exists only after the server has sent it, so the test waits for it before
        // typing it.
        StandIn.await(() -> server.smsCodeOf("lisi") != null);
        ((EditText) bind.findViewById(R.id.verificationcodetext)).setText("x" + server.smsCodeOf("lisi"));
        bind.findViewById(R.id.bundingbutton).performClick();
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.verificationcodetext)).setText(server.smsCodeOf("lisi"));
        bind.findViewById(R.id.bundingbutton).performClick();
        // The screen finishing is the sign that the bind was accepted.
        StandIn.await(bind::isFinishing);
        assertEquals("867530901234567", ((TextView) bind.findViewById(R.id.deviceimei)).getText().toString());
        assertEquals("867530901234567", server.boundDeviceOf("lisi"));

        HomeConfigNavigator.launchByFuncCode(main, "SBBDJCSQ"); // 设备绑定解除申请
        DeviceUnbindActivity unbind = start(DeviceUnbindActivity.class);
        unbind.findViewById(R.id.yzmcms).performClick();
        StandIn.await(() -> server.smsCodeOf("lisi") != null);
        ((EditText) unbind.findViewById(R.id.verificationcodetext)).setText(server.smsCodeOf("lisi"));
        // bottom_title sends the unbind request.
        unbind.findViewById(R.id.bottom_title).performClick();
        StandIn.await(unbind::isFinishing);

        // The request is approved as another user, so the session switches to zhangsan.
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        HomeConfigNavigator.launchByFuncCode(main, "SBJBSP"); // 设备解绑审批
        UnbindApproveActivity approve = start(UnbindApproveActivity.class);
        StandIn.await(() -> StandIn.findText(approve.getWindow().getDecorView(), "李四") != null);
        ListView asked = approve.findViewById(android.R.id.list);
        // Row 0 exists only once the list has drawn, which waiting for 李四 ensures.
        asked.performItemClick(asked.getChildAt(0), 0, 0); // his row (the only one) ticked
        approve.findViewById(R.id.agreebutton).performClick();
        // lisi's device counts as unbound only once the server has cleared it, after the approval.
        StandIn.await(() -> server.boundDeviceOf("lisi") == null && approve.isFinishing());
    }

    /**
     * Builds the activity from the intent the last step started, so its extras carry through.
     */
    private static <T extends Activity> T start(Class<T> activity) throws Exception {
        return Robolectric.buildActivity(activity, StandIn.nextStarted(activity)).setup().get();
    }
}
