package com.zaltavio.hbzy.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.chat.activity.ChatActivity;
import com.zaltavio.hbzy.chat.connection.TextCodecFactory;
import com.zaltavio.hbzy.chat.packet.ChatPacket;
import com.zaltavio.hbzy.chat.packet.LoginPacket;
import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.chat.smack.IMRecEntity;
import com.zaltavio.hbzy.chat.smack.MessageTypes;
import com.zaltavio.hbzy.chat.util.ChatMessageFactoryKtKt;
import com.zaltavio.hbzy.chat.util.XmlMessageParser;
import com.zaltavio.hbzy.messages.MessageCenter;
import com.zaltavio.hbzy.mqtt.MyMqttService;
import com.zaltavio.hbzy.newcontact.DepartmentFragmentActivity;
import com.zaltavio.hbzy.newcontact.NewPersonDetails;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Chat over the IM socket between the app (zhangsan) and lisi (reached from the message centre and from his card), a plain MINA client with the app's codec and packets. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void aConversationWithLisiGoesBothWaysItsHistoryComesBackAndTheClubsAreFetched() throws Exception {
        StandIn.app();
        android.app.Activity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        standin.server.IMServer server = StandIn.server().imServer();
        Lisi lisi = new Lisi();
        // three messages held for zhangsan while he is offline
        lisi.send("zhangsan", "早");
        lisi.send("zhangsan", "有件事");
        lisi.send("zhangsan", "在吗");
        StandIn.await(() -> server.messages().size() == 3);
        View centre = StandIn.openMessageCenter(main).getWindow().getDecorView();

        // after his login the message centre's row of the conversation counts three unread messages; it opens the chat, which shows them all and clears the count
        StandIn.await(() -> StandIn.findText(centre, "3") != null);
        StandIn.clickText(centre, "3");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, StandIn.nextStarted(ChatActivity.class)).setup().get();
        View screen = chat.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(screen, "早") != null && StandIn.findText(screen, "有件事") != null && StandIn.findText(screen, "在吗") != null);
        assertEquals(0, MessageCenter.INSTANCE.queryMessagesById("lisi").getMessageCount());

        // a reply goes to lisi and shows as sent on the server's receipt; a blank one is not sent
        type(chat, "在，请讲");
        assertEquals("在，请讲", lisi.next("SendMsg").getContent());
        StandIn.await(() -> StandIn.findText(screen, "在，请讲") != null && last(chat).getStatus() == ChatMessage.Status.SUCCESS);
        type(chat, "   ");
        lisi.send("zhangsan", "下午开会");
        StandIn.await(() -> StandIn.findText(screen, "下午开会") != null);
        StandIn.await(() -> MessageCenter.INSTANCE.queryMessagesById("lisi").getMessageCount() == 0); // shown in the open chat: read
        assertEquals(5, server.messages().size());

        // lisi goes offline; what zhangsan sends him then reaches him when he logs in again
        lisi.session.closeNow().awaitUninterruptibly();
        StandIn.await(() -> !server.isOnline("lisi"));
        type(chat, "收到");
        StandIn.await(() -> server.messages().size() == 6);
        Lisi lisiAgain = new Lisi();
        assertEquals("收到", lisiAgain.next("SendMsg").getContent());

        // on a phone without these messages, opening the chat from lisi's card (通讯录 → 市场部 → 李四 → 发消息) asks the server for its history
        ChatDatabase.INSTANCE.getDatabase().delete("T_IM_MESSAGE", null, null);
        main.findViewById(R.id.contact).performClick();
        StandIn.await(() -> StandIn.findText(main.getWindow().getDecorView(), "市场部") != null);
        StandIn.clickText(main.getWindow().getDecorView(), "市场部");
        View people = Robolectric.buildActivity(DepartmentFragmentActivity.class, StandIn.nextStarted(DepartmentFragmentActivity.class))
                .setup().get().getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(people, "李四") != null);
        StandIn.clickText(people, "李四");
        Robolectric.buildActivity(NewPersonDetails.class, StandIn.nextStarted(NewPersonDetails.class)).setup().get()
                .findViewById(R.id.send_messages).performClick();
        View again = Robolectric.buildActivity(ChatActivity.class, StandIn.nextStarted(ChatActivity.class)).setup().get().getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(again, "在吗") != null && StandIn.findText(again, "收到") != null);

        // after the login the service fetched zhangsan's clubs (not the one he is not in)
        StandIn.await(() -> ChatHelper.INSTANCE.getGroup("C001") != null && "市场部工作群".equals(ChatHelper.INSTANCE.getGroup("C001").clubname));
        assertEquals(null, ChatHelper.INSTANCE.getGroup("C002"));

        // while the push service runs, lisi's next message raises a notification that opens his chat
        MyMqttService.isRunning = true;
        try {
            lisiAgain.send("zhangsan", "晚上见");
            NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            StandIn.await(() -> shadowOf(notifications).size() == 1);
            Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
            assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("lisi", open.getStringExtra("oppositeUid"));
        } finally {
            MyMqttService.isRunning = false;
        }
    }

    @Test
    public void lisiLoggingInAfterZhangsanLogsOutGetsHisOwnChatDatabase() throws Exception {
        RememberedUserAgent agent = RememberedUserAgent.getInstance(StandIn.app());
        agent.loginWithCredentials("zhangsan", "Zs#2024pw");
        assertEquals("zhangsan_chat.db", chatDatabaseFile());
        UserSession.CurrentUser.logout();
        agent.loginWithCredentials("lisi", "Ls#2024pw");
        assertEquals("lisi_chat.db", chatDatabaseFile());
    }

    /** The file of the chat database the app now uses. */
    private static String chatDatabaseFile() {
        android.database.Cursor c = ChatDatabase.INSTANCE.getDatabase().rawQuery("PRAGMA database_list", null);
        c.moveToFirst();
        String file = new File(c.getString(c.getColumnIndex("file"))).getName();
        c.close();
        return file;
    }

    private static void type(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    private static ChatMessage last(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_message_list);
        return (ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    /** lisi's client: logs in, sends chat packets, and keeps what the server sends him as the app parses it. */
    static final class Lisi extends IoHandlerAdapter {
        final BlockingQueue<IMRecEntity> received = new LinkedBlockingQueue<>();
        final IoSession session;
        volatile String sessionId;

        Lisi() throws Exception {
            NioSocketConnector connector = new NioSocketConnector();
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextCodecFactory()));
            connector.setHandler(this);
            session = connector.connect(new InetSocketAddress("127.0.0.1", Integer.getInteger("hbzy.im.port")))
                    .awaitUninterruptibly().getSession();
            session.write(new LoginPacket("lisi", "", "{}").buildPacket());
            sessionId = next("MLoginRet").getSessionId();
        }

        @Override
        public void messageReceived(IoSession s, Object message) {
            received.add(XmlMessageParser.parseMessage(message.toString()));
        }

        IMRecEntity next(String business) throws InterruptedException {
            for (IMRecEntity e = received.poll(15, TimeUnit.SECONDS); e != null; e = received.poll(15, TimeUnit.SECONDS)) {
                if (business.equals(e.getBusiness())) {
                    return e;
                }
            }
            throw new AssertionError("no " + business);
        }

        void send(String to, String text) {
            send(to, text, MessageTypes.TEXT);
        }

        void send(String to, String text, String contentType) {
            ChatMessage m = ChatMessageFactoryKtKt.createTxtMsg(sessionId, "lisi", to, text, contentType, ChatMessage.ChatType.Chat.getDes());
            session.write(new ChatPacket(m, m.getIndex(), sessionId).buildPacket());
        }
    }
}
