package com.zaltavio.hbzy.publicnumber;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;

import com.ixmelor.android.daemon.DataSyncDaemonTaskService;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.chat.connection.TextCodecFactory;
import com.zaltavio.hbzy.chat.packet.ChatPacket;
import com.zaltavio.hbzy.chat.packet.LoginPacket;
import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.chat.smack.MessageTypes;
import com.zaltavio.hbzy.chat.util.ChatDataUtil;
import com.zaltavio.hbzy.chat.util.ChatMessageFactoryKtKt;
import com.zaltavio.hbzy.main.FrontSetFragment;
import com.zaltavio.hbzy.main.MainActivity;

import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FrontSetFragment's 企业公众号 row opens the public number screen: the public account's news, received over IM
 * (the account, a plain MINA client, sends it while zhangsan is offline), and the public numbers it syncs from the server.
 * MainActivity creates the fragment but shows MineFragment in its place, so the fragment is put on the main screen here.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterprisepublicnumberActivityTest {

    @Test
    public void thePublicNumberScreenShowsThePublicNumbersAndANewsItemOfOne() throws Exception {
        // hbzy.im.port is read after StandIn.server(); while unset, Integer.getInteger gives null
        // and unboxing it throws.
        StandIn.server();
        NioSocketConnector connector = new NioSocketConnector();
        // Packets written on the session go through TextCodecFactory, the same codec the app's IM
        // connection uses.
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextCodecFactory()));
        // The account only sends; every incoming message is ignored.
        connector.setHandler(new IoHandlerAdapter());
        IoSession account = connector.connect(new InetSocketAddress("127.0.0.1", Integer.getInteger("hbzy.im.port")))
                .awaitUninterruptibly().getSession();
        String id = MessageTypes.INSTANCE.getPublicAccountId();
        // The account logs in first; the news is written only after this.
        account.write(new LoginPacket(id, "", "{}").buildPacket());
        ChatMessage news = ChatMessageFactoryKtKt.createTxtMsg("", id, "zhangsan",
                "[{\"title\":\"报销系统上线\",\"url\":\"http://127.0.0.1/n1\"}]", MessageTypes.THIRD_NEWS, ChatMessage.ChatType.Chat.getDes());
        // Sent before zhangsan logs in, so the news reaches him as an offline message.
        account.write(new ChatPacket(news, news.getIndex(), "").buildPacket());

        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        StandIn.openMessageCenter(main);
        // The news counts as received once its conversation exists.
        StandIn.await(() -> ChatDataUtil.findConversationId(id) >= 0);
        DataSyncDaemonTaskService sync = Robolectric.setupService(DataSyncDaemonTaskService.class);
        // bindService then hands out this service's binder, so the public numbers sync from the
        // server.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, DataSyncDaemonTaskService.class), sync.onBind(null));
        FrontSetFragment frontSet = new FrontSetFragment();
        // commitNow adds the fragment at once, so getView is not null on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frontSet).commitNow();

        frontSet.getView().findViewById(R.id.public_number).performClick();
        EnterprisepublicnumberActivity screen = Robolectric.buildActivity(EnterprisepublicnumberActivity.class,
                StandIn.nextStarted(EnterprisepublicnumberActivity.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        // A public number's name and description appear in one text, on two lines.
        StandIn.await(() -> StandIn.findText(root, "报销审批\n费用报销与审批") != null && StandIn.findText(root, "报销系统上线") != null);
    }
}
