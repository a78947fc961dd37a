package com.zaltavio.hbzy.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.agent.VisitPollcy.BhListActivity;
import com.zaltavio.hbzy.agent.VisitPollcy.ExListActivity;
import com.zaltavio.hbzy.main.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An approved to-do goes with its opinion to the person picked and leaves the list; one sent back returns to its applicant. */
@RunWith(RobolectricTestRunner.class)
public class AgentDetailsActivityTest {

    @Test
    public void approvingPassesTheTaskOnAndSendingBackReturnsIt() throws Exception {
        StandIn.app();
        StandInServer server = StandIn.server();
        MainActivity main = StandIn.mainAfterLogin();
        View home = main.getWindow().getDecorView();
        // The fragments must exist and the tab bar must have had its 100 ms before the work tab
        // takes a tap.
        StandIn.await(() -> main.getSupportFragmentManager().getFragments().size() > 0);
        StandIn.await(() -> false, 300);
        main.findViewById(R.id.work).performClick();
        StandIn.await(() -> StandIn.findText(home, "我的待办") != null);
        StandIn.clickText(home, "我的待办");
        AgentDetailsActivity detail = open(start(AgentMain.class), "李四的请假申请");

        // Submitting with no opinion is refused with a toast and starts no screen.
        detail.findViewById(R.id.tj).performClick();
        assertEquals("请填写意见！", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.opions)).setText("同意");
        detail.findViewById(R.id.tj).performClick();
        ExListActivity pick = start(ExListActivity.class);
        View person = StandIn.findText(pick.getWindow().getDecorView(), "李四");
        while (person.findViewById(R.id.id_treeNode_check) == null) person = (View) person.getParent();
        person.findViewById(R.id.id_treeNode_check).performClick();
        pick.findViewById(R.id.tjsp).performClick();
        // The approved task now waits for the person picked, at its next step.
        StandIn.await(() -> server.openTasks("lisi").contains("李四的请假申请/领导审批"));
        AgentMain list = start(AgentMain.class);
        // After the reload the approved task is gone and the other one is still listed.
        StandIn.await(() -> StandIn.findText(todo(list), "王五的差旅报销") != null && StandIn.findText(todo(list), "李四的请假申请") == null);

        AgentDetailsActivity second = open(list, "王五的差旅报销");
        ((EditText) second.findViewById(R.id.opions)).setText("票据不全");
        second.findViewById(R.id.bh).performClick();
        BhListActivity back = start(BhListActivity.class);
        StandIn.clickText(back.getWindow().getDecorView(), "申请人（王五）");
        back.findViewById(R.id.tjspbh).performClick();
        // Sent back, the task is the applicant's only open task, and the approver has none left.
        StandIn.await(() -> server.openTasks("wangwu").equals(Arrays.asList("王五的差旅报销/申请人修改")));
        assertEquals(Collections.emptyList(), server.openTasks("zhangsan"));
    }

    static <T extends Activity> T start(Class<T> activity) throws Exception {
        return Robolectric.buildActivity(activity, StandIn.nextStarted(activity)).setup().get();
    }

    /** The to-do tab's list (the pager lays out the done tab beside it). */
    static View todo(AgentMain list) {
        // The pager keeps both tabs' fragments. The to-do list is the one with IS_ONLY_UNDONE 0
        // and a view on screen.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("IS_ONLY_UNDONE") == 0 && f.getView() != null && f.getView().isShown()) {
                return f.getView();
            }
        }
        // A bare view when no list is shown yet: nothing is found in it, so a wait on it keeps
        // waiting.
        return new View(list);
    }

    /** Taps the list's row of this task and opens the detail it starts, once its buttons are shown. */
    static AgentDetailsActivity open(AgentMain list, String title) throws Exception {
        StandIn.await(() -> StandIn.findText(todo(list), title) != null);
        View row = StandIn.findText(todo(list), title);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView rows = (ListView) row.getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        AgentDetailsActivity detail = start(AgentDetailsActivity.class);
        // The detail is returned only once its submit button is shown.
        StandIn.await(() -> detail.findViewById(R.id.tj).isShown());
        return detail;
    }
}
