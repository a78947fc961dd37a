package com.zaltavio.hbzy.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.chat.activity.ChatActivity;
import com.zaltavio.hbzy.chat.activity.ChatClubMemberListActivity;
import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.group.GroupTeamActivity;
import com.zaltavio.hbzy.group.UpdateNameActivity;
import com.zaltavio.hbzy.newcontact.AllContactsActivity;
import com.zaltavio.hbzy.newcontact.SelectContactActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clubs (groups and teams) of zhangsan, with lisi as a plain MINA client (ChatTest.Lisi). */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @Test
    public void aClubIsCreatedWithLisiItsMessageReachesHimMembersComeAndGoAndAFileIsShared() throws Exception {
        StandIn.app();
        Activity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        StandIn.openMessageCenter(main);
        standin.server.IMServer im = StandIn.server().imServer();
        ChatTest.Lisi lisi = new ChatTest.Lisi();

        // the contacts' 群组 entry lists zhangsan's clubs; its + picks lisi and creates a team of the two, named after both
        GroupChatLauncher.INSTANCE.start(main);
        GroupTeamActivity clubs = Robolectric.buildActivity(GroupTeamActivity.class, StandIn.nextStarted(GroupTeamActivity.class)).setup().get();
        View list = clubs.getWindow().getDecorView();
        // Both existing clubs must be listed before + is pressed.
        StandIn.await(() -> StandIn.findText(list, "市场部工作群") != null && StandIn.findText(list, "办公室讨论组") != null);
        clubs.findViewById(R.id.basic_action_button).performClick();
        pickLisi(clubs);
        StandIn.await(() -> StandIn.findText(list, "张三 李四") != null);
        // The new team is expected as C004 on the server, holding both users.
        assertEquals("[lisi, zhangsan]", String.valueOf(StandIn.server().clubMembers("C004")));

        // its row opens the team's chat; what zhangsan sends there reaches lisi as the team's message
        android.widget.ListView rows = clubs.findViewById(android.R.id.list);
        // The new team is the last row. The view passed is the row's name text.
        rows.performItemClick(StandIn.findText(list, "张三 李四"), rows.getCount() - 1, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, StandIn.nextStarted(ChatActivity.class)).setup().get();
        ((TextView) chat.findViewById(R.id.chat_input)).setText("大家好");
        chat.findViewById(R.id.chat_send).performClick();
        // A club message reaches lisi as SendGMsg, not SendMsg.
        com.zaltavio.hbzy.chat.smack.IMRecEntity got = lisi.next("SendGMsg");
        assertEquals("大家好", got.getContent());
        assertEquals("zhangsan", got.getUserId());
        // It is the first message the server stored in this test. Its receiver is the team, which
        // lisi sees as toClub.
        assertEquals(im.messages().get(0).get("receiver"), got.getToClub());

        // in the team 办公室讨论组, zhangsan adds lisi (the member list then shows him), then quits it
        GroupTeamActivity.Companion.openClubDetail(main, "C003", "办公室讨论组", ChatMessage.ChatType.TeamChat.getDes());
        GroupTeamActivity detail = Robolectric.buildActivity(GroupTeamActivity.class, StandIn.nextStarted(GroupTeamActivity.class)).setup().get();
        View info = detail.getWindow().getDecorView();
        // One member before the add and two after it.
        StandIn.await(() -> StandIn.findText(info, "1人") != null);
        detail.findViewById(R.id.add_person).performClick();
        pickLisi(detail);
        StandIn.await(() -> StandIn.findText(info, "2人") != null);
        detail.findViewById(R.id.club_member).performClick();
        View members = Robolectric.buildActivity(ChatClubMemberListActivity.class,
                StandIn.nextStarted(ChatClubMemberListActivity.class)).setup().get().getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(members, "李四") != null && StandIn.findText(members, "张三") != null);

        // its name row renames it: the new name saved with 保存 shows on the detail screen
        detail.findViewById(R.id.rv_update_name).performClick();
        // Robolectric does not pass results between activities, so the rename's result is handed
        // back to the detail screen by hand.
        Intent rename = StandIn.nextStarted(UpdateNameActivity.class);
        UpdateNameActivity name = Robolectric.buildActivity(UpdateNameActivity.class, rename).setup().get();
        ((TextView) name.findViewById(R.id.club_name_edit)).setText("周会讨论组");
        StandIn.clickText(name.getWindow().getDecorView(), "保存");
        StandIn.await(name::isFinishing);
        shadowOf(detail).receiveResult(rename, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        StandIn.await(() -> StandIn.findText(info, "周会讨论组") != null);

        // the team's shared files: a file picked with 上传 is uploaded and listed
        detail.findViewById(R.id.club_share_file_section).performClick();
        GroupTeamActivity files = Robolectric.buildActivity(GroupTeamActivity.class, StandIn.nextStarted(GroupTeamActivity.class)).setup().get();
        StandIn.clickText(files.getWindow().getDecorView(), "上传");
        // A one-element array lets the lambda keep the intent it found.
        Intent[] chooser = new Intent[1];
        // Each poll takes one started activity, so other started ones are skipped until the
        // chooser appears.
        StandIn.await(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // A real file in the app's files folder, so the upload has content to read.
        File file = new File(files.getFilesDir(), "会议纪要.txt");
        Files.write(file.toPath(), "纪要".getBytes("UTF-8"));
        shadowOf(files).receiveResult(chooser[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        StandIn.await(() -> StandIn.findText(files.getWindow().getDecorView(), "会议纪要.txt") != null);

        // Back on the detail screen, quitting asks for confirmation first.
        StandIn.clickText(info, "删除并退出");
        android.app.AlertDialog sure = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sure.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(detail::isFinishing);
        // After zhangsan quits, only lisi is left in C003.
        assertEquals("[lisi]", String.valueOf(StandIn.server().clubMembers("C003")));
    }

    /** In the contact picker that the screen opened: 市场部, lisi's box, 确定 there and in the picker; its result back to the screen. */
    private static void pickLisi(Activity from) throws Exception {
        Intent pick = StandIn.nextStarted(SelectContactActivity.class);
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
        View tree = picker.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(tree, "市场部") != null);
        StandIn.clickText(tree, "市场部");
        AllContactsActivity department = Robolectric.buildActivity(AllContactsActivity.class, StandIn.nextStarted(AllContactsActivity.class)).setup().get();
        View people = department.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(people, "李四") != null);
        View row = StandIn.findText(people, "李四");
        // Climbs up from the name's text view to the row that holds the check box.
        while (row.findViewById(R.id.cb_check) == null) {
            row = (View) row.getParent();
        }
        ((CheckBox) row.findViewById(R.id.cb_check)).setChecked(true);
        // The department screen and the picker each have their own 确定 with the id finishtext, and
        // both must be pressed.
        department.findViewById(R.id.finishtext).performClick();
        picker.findViewById(R.id.finishtext).performClick();
        // The picker's result is handed back by hand, as Robolectric does not deliver it.
        shadowOf(from).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
