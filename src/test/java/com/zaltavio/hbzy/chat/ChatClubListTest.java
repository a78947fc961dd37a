package com.zaltavio.hbzy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.chat.activity.ChatActivity;
import com.zaltavio.hbzy.chat.activity.ChatClubListActivity;
import com.zaltavio.hbzy.view.pullrefreshview.PullRefreshHeaderSwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ChatClubListActivity (ForwardChatFragment), which nothing opens: zhangsan's clubs, as the IM server lists them after login. */
@RunWith(RobolectricTestRunner.class)
public class ChatClubListTest {

    @Test
    public void theClubListShowsZhangsansClubsByKindAndARowOpensItsChat() throws Exception {
        StandIn.app();
        android.app.Activity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        // The message center is opened before the club list is built.
        StandIn.openMessageCenter(main);
        ChatClubListActivity clubs = Robolectric.buildActivity(ChatClubListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatClubListActivity.class)).setup().get();
        View list = clubs.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(list, "办公室讨论组") != null);
        ListView rows = ((PullRefreshHeaderSwipeListView) clubs.findViewById(R.id.group_list)).getRefreshableView();
        // The list has four rows; the kinds are checked below by their shown text.
        assertEquals(4, rows.getCount());
        for (String shown : new String[] {"我的群", "市场部工作群", "讨论组"}) {
            assertNotNull(shown, StandIn.findText(list, shown));
        }

        // The item at position 1 opens the chat whose opposite uid is C001.
        rows.performItemClick(null, 1, 0);
        Intent chat = StandIn.nextStarted(ChatActivity.class);
        assertEquals("C001", chat.getStringExtra("oppositeUid"));
    }
}
