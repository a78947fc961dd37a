package com.zaltavio.hbzy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.chat.activity.ChatRecentFileMsgActivity;
import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.chat.smack.MessageTypes;
import com.zaltavio.hbzy.chat.util.ChatDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat's recent files (nothing in the first commit opens the screen): the file messages of the store, newest first; the picked one goes back. */
@RunWith(RobolectricTestRunner.class)
public class ChatRecentFileMsgActivityTest {

    @Test
    public void theFileMessagesAreListedAndThePickedOneIsReturned() throws Exception {
        StandIn.app();
        StandIn.mainAfterLogin();
        // The two file messages use two content forms, a JSON array with a title and an XML body
        // with a NAME. The text message added after them must not be listed.
        long older = ChatDataUtil.addLocalMessage(file("m1", "[{\"title\":\"周报.docx\"}]"), 1, true);
        long newer = ChatDataUtil.addLocalMessage(file("m2", "<body><NAME>合同.pdf</NAME><SIZE>12</SIZE><ID>f2</ID></body>"), 1, true);
        ChatDataUtil.addLocalMessage(new ChatMessage("你好", MessageTypes.TEXT), 1, true);

        ChatRecentFileMsgActivity screen = Robolectric.buildActivity(ChatRecentFileMsgActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview_filemsg_recent);
        // Only the two file messages are listed, newest first, so 合同.pdf is row 0.
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(StandIn.findText(list.getChildAt(0), "合同.pdf"));
        assertNotNull(StandIn.findText(list.getChildAt(1), "周报.docx"));

        // Sending the picked row returns the newer message's local id. older is the default, so a
        // missing extra fails the check.
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.fileMsgsend).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(newer, shadowOf(screen).getResultIntent().getLongExtra("file_msg_id", older));
    }

    /**
     * A file message from lisi carrying the given message id.
     */
    private static ChatMessage file(String id, String content) {
        ChatMessage m = new ChatMessage(content, MessageTypes.FILE);
        m.setMsgId(id);
        m.setParticipant("lisi");
        return m;
    }
}
