package com.zaltavio.hbzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.database.msg.MessageSummaryObject;
import com.zaltavio.hbzy.messages.MessageCenter;
import com.zaltavio.realm.RealmProvider;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DevService takes a command (typeId, base64 JSON {sender, content}) and puts its message into the message centre. */
@RunWith(RobolectricTestRunner.class)
public class DevServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.app();
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
    }

    @Test
    public void putsACommandsSystemMessageIntoTheMessageCentreAndRefusesAnIncompleteOne() throws Exception {
        String body = "{\"title\":\"请审批出差申请\",\"content\":\"李四的出差申请\",\"businesscode\":\"todo\",\"secondcode\":\"OA\",\"systemcode\":\"OA\",\"isopen\":\"1\"}";
        command("0", json("oa", body));
        command("1", " ");
        command(null, json("oa", body));
        command("1", json("", body));
        assertEquals(0, MessageCenter.INSTANCE.queryAllMessages(RealmProvider.getRealm()).size());

        command("1", json("oa", body));
        MessageSummaryObject oa = MessageCenter.INSTANCE.queryMessagesById("summaryOA");
        assertNotNull(oa);
        assertEquals("我的待办", oa.getLabel());
        assertEquals(1, oa.getCount());

        command("1", json("notice", "{\"title\":\"国庆放假通知\",\"content\":\"放假安排\",\"businesscode\":\"GG002\",\"secondcode\":\"ZYGG\",\"systemcode\":\"CMS\",\"isopen\":\"1\"}"));
        HubActivity.Companion.startMessageCenter(app);
        HubActivity hub = Robolectric.buildActivity(HubActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StandIn.await(() -> StandIn.findText(hub.getWindow().getDecorView(), "请审批出差申请") != null);

        // each system row opens the list of its own kind
        StandIn.clickText(hub.getWindow().getDecorView(), "远航公告");
        View notices = Robolectric.buildActivity(HubActivity.class, StandIn.nextStarted(HubActivity.class)).setup().get().getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(notices, "国庆放假通知") != null);
        assertNull(StandIn.findText(notices, "请审批出差申请"));
    }

    private static String json(String sender, String content) throws Exception {
        String json = new JSONObject().put("sender", sender).put("content", content).toString();
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Starts DevService as a caller does and lets it handle the intent it was started with. */
    private void command(String typeId, String json) {
        shadowOf(app).clearStartedServices();
        app.startService(new Intent(app, DevService.class).putExtra("typeId", typeId).putExtra("json", json));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DevService.class, started).create().handleIntent().destroy();
    }
}
