package com.zaltavio.hbzy.deamon;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The OA daemon's user-info task (remote/user/info) answers with the server's user as the server now holds it. */
@RunWith(RobolectricTestRunner.class)
public class OASyncDeamonTaskServiceTest {

    @Test
    public void theUserInfoTaskAnswersWithTheServersUser() throws Exception {
        Application app = StandIn.app();
        RememberedUserAgent.getInstance(app).loginWithCredentials("lisi", "Ls#2024pw");
        OASyncDeamonTaskService daemon = Robolectric.setupService(OASyncDeamonTaskService.class);
        OADeamonTaskResult[] answer = new OADeamonTaskResult[1];
        // The daemon answers through this handler on the main looper; the result sits under
        // "oa_result" in the message data.
        Handler client = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (OADeamonTaskResult) msg.getData().getSerializable("oa_result");
            }
        };
        // A condition that never holds makes this a plain wait of the given time.
        StandIn.await(() -> false, 300); // the daemon thread makes its handler
        daemon.submitTask(new OATaskMeta(OADeamonTaskResult.TASK_GET_USERINFO, new String[] {}), client);
        StandIn.await(() -> answer[0] != null);
        // Both tasks are expected to answer with code 71.
        assertEquals(71, answer[0].getResultCode());
        JSONObject person = new JSONObject((String) answer[0].getResult()).getJSONObject("person");
        // The address is compared with the server's current value for lisi, not with a fixed
        // string.
        assertEquals(StandIn.server().userValue("lisi", "address"), person.getString("address"));
    }

    /** The password task (remote/user/modifyUserPass) answers done when the server says 修改成功; lisi's password is then set back. */
    @Test
    public void thePasswordTaskAnswersDoneWhenTheServerChangedIt() throws Exception {
        Application app = StandIn.app();
        RememberedUserAgent.getInstance(app).loginWithCredentials("lisi", "Ls#2024pw");
        OASyncDeamonTaskService daemon = Robolectric.setupService(OASyncDeamonTaskService.class);
        // The second change puts back the password the logins in these tests use.
        OADeamonTaskResult changed = answer(daemon, new OATaskMeta(OADeamonTaskResult.TASK_CHANGEPASSWORD, "Ls#2024pw", "Ls#2025new"));
        assertEquals("Ls#2025new", StandIn.server().passwordOf("lisi"));
        OADeamonTaskResult back = answer(daemon, new OATaskMeta(OADeamonTaskResult.TASK_CHANGEPASSWORD, "Ls#2025new", "Ls#2024pw"));
        assertEquals("Ls#2024pw", StandIn.server().passwordOf("lisi"));
        // The result codes are checked only after the password is restored, so a failing check
        // never leaves it changed.
        assertEquals(71, changed.getResultCode());
        assertEquals(71, back.getResultCode());
    }

    /** Submits the task as a client does and waits for the daemon's answer. */
    private static OADeamonTaskResult answer(OASyncDeamonTaskService daemon, OATaskMeta task) throws InterruptedException {
        OADeamonTaskResult[] answer = new OADeamonTaskResult[1];
        daemon.submitTask(task, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (OADeamonTaskResult) msg.getData().getSerializable("oa_result");
            }
        });
        StandIn.await(() -> answer[0] != null);
        return answer[0];
    }
}
