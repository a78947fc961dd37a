package com.zaltavio.hbzy.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.chat.activity.ChatActivity;
import com.zaltavio.hbzy.chat.activity.ChatForwardSelectActivity;
import com.zaltavio.hbzy.chat.view.ContextMenu;
import com.zaltavio.hbzy.group.GroupTeamActivity;
import com.zaltavio.hbzy.group.entities.ClubEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Forwarding: a message long-pressed in the chat goes, through its menu's 转发 (ContextMenu) and ChatForwardSelectActivity, to the conversation picked there, or through its send-to-group to the club picked. */
@RunWith(RobolectricTestRunner.class)
public class ChatForwardTest {

    @Test
    public void aLongPressedMessageIsForwardedToTheRecentConversationOrTheClubPicked() throws Exception {
        StandIn.app();
        android.app.Activity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        View centre = StandIn.openMessageCenter(main).getWindow().getDecorView();
        ChatTest.Lisi lisi = new ChatTest.Lisi();
        lisi.send("zhangsan", "明早九点在三楼开会");
        StandIn.await(() -> StandIn.findText(centre, "明早九点在三楼开会") != null);
        StandIn.clickText(centre, "明早九点在三楼开会");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, StandIn.nextStarted(ChatActivity.class)).setup().get();
        ListView messages = chat.findViewById(R.id.chat_message_list);
        StandIn.await(() -> messages.getAdapter().getCount() == 1);

        ChatForwardSelectActivity select = forward(chat, messages);
        ListView conversations = select.findViewById(R.id.recentConversationList);
        assertEquals(1, conversations.getAdapter().getCount());
        conversations.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Robolectric.buildActivity(ChatActivity.class, StandIn.nextStarted(ChatActivity.class)).setup();
        assertEquals("明早九点在三楼开会", lisi.next("SendMsg").getContent());

        // its send-to-group (sendToGroup) picks a club instead: the message goes to the club
        forward(chat, messages).findViewById(R.id.sendToGroup).performClick();
        GroupTeamActivity clubs = Robolectric.buildActivity(GroupTeamActivity.class, StandIn.nextStarted(GroupTeamActivity.class)).setup().get();
        ListView rows = clubs.findViewById(android.R.id.list);
        StandIn.await(() -> StandIn.findText(rows, "市场部工作群") != null);
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof ClubEntity && "C001".equals(((ClubEntity) rows.getItemAtPosition(i)).clubid)) {
                rows.performItemClick(null, i, 0);
            }
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Robolectric.buildActivity(ChatActivity.class, StandIn.nextStarted(ChatActivity.class)).setup();
        assertEquals("明早九点在三楼开会", lisi.next("SendGMsg").getContent());
    }

    /** Long-presses the chat's first message and picks 转发 in its menu: the forward picker. */
    private static ChatForwardSelectActivity forward(ChatActivity chat, ListView messages) throws Exception {
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        Intent menuIntent = StandIn.nextStarted(ContextMenu.class);
        ContextMenu menu = Robolectric.buildActivity(ContextMenu.class, menuIntent).setup().get();
        StandIn.clickText(menu.getWindow().getDecorView(), "转发");
        shadowOf(chat).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        return Robolectric.buildActivity(ChatForwardSelectActivity.class,
                StandIn.nextStarted(ChatForwardSelectActivity.class)).setup().get();
    }
}
