package com.zaltavio.hbzy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.chat.activity.VerificationChatActivity;
import com.zaltavio.hbzy.chat.smack.ChatConversation;
import com.zaltavio.hbzy.chat.smack.MessageTypes;
import com.zaltavio.hbzy.demos.DemoFragmentActivity;
import com.zaltavio.hbzy.view.pullrefreshview.PullRefreshHeaderSwipeListView;
import com.zaltavio.hbzy.view.swipelistview.HeaderSwipeListView;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversation list (ConversationListFragment). Only DemoFragmentActivity hosts it, and nothing in the app opens
 * that screen: the test opens it as its start() does.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListFragmentTest {

    @Test
    public void lisisMessageIsListedWithItsUnreadCountAndHisFriendRequestIsAgreedOnTheServer() throws Exception {
        android.app.Activity main = StandIn.mainWithMessageCenter();
        // Started the way its start() does. The intent is then taken as the next started activity
        // and set up.
        DemoFragmentActivity.Companion.start(main, "chat", Collections.<String>emptyList());
        DemoFragmentActivity demo = Robolectric.buildActivity(DemoFragmentActivity.class,
                StandIn.nextStarted(DemoFragmentActivity.class)).setup().get();
        View list = demo.getWindow().getDecorView();
        ChatTest.Lisi lisi = new ChatTest.Lisi();
        lisi.send("zhangsan", "在吗");
        // The row must show both the text and the unread count 1.
        StandIn.await(() -> StandIn.findText(list, "在吗") != null && StandIn.findText(list, "1") != null);

        // lisi asks the middleware to be zhangsan's friend and sends him the request's code; its row opens the request
        String code = friends("add", "requestuser=lisi&frienduser=zhangsan").get("randomcode").getAsString();
        // This content type makes the conversation a FRIENDS one, separate from the text
        // conversation.
        lisi.send("zhangsan", "{\"randomcode\":\"" + code + "\"}", MessageTypes.INSTANCE.fifthSummaryType());
        HeaderSwipeListView rows = ((PullRefreshHeaderSwipeListView) demo.findViewById(R.id.list_conversation)).getRefreshableView();
        StandIn.await(() -> rows.getCount() == 2);
        // The test does not fix the order of the two rows, so the request row is found by its
        // content type.
        int row = "FRIENDS".equals(((ChatConversation) rows.getItemAtPosition(0)).getContentType()) ? 0 : 1;
        // The same index is passed as position and id.
        rows.performItemClick(null, row, row);
        VerificationChatActivity request = Robolectric.buildActivity(VerificationChatActivity.class,
                StandIn.nextStarted(VerificationChatActivity.class)).setup().get();
        View screen = request.getWindow().getDecorView();
        assertTrue(StandIn.findText(screen, "李四") != null && StandIn.findText(screen, "拒绝") != null);
        StandIn.clickText(screen, "同意");
        // The screen finishes once the agreement is done.
        StandIn.await(request::isFinishing);
        // After agreeing, the middleware reports the request's status as "1".
        assertEquals("1", friends("sure/status", "requestuser=lisi&frienduser=zhangsan").get("status").getAsString());
        // A later sure call with the same code and issure=2 returns result "0".
        assertEquals("0", friends("sure", "randomcode=" + code + "&issure=2").get("result").getAsString());
    }

    /** A call of the middleware's friend verification, as lisi's client makes it. */
    private static JsonObject friends(String call, String form) throws Exception {
        // The port comes from the hbzy.middleware.port property. setDoOutput turns the call into a
        // POST whose body is the form.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("hbzy.middleware.port")
                + "/hbmiddleware/appinterface/friends/" + call).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // An HTTP error status makes getInputStream throw, failing the test.
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
