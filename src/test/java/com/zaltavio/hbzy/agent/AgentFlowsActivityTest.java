package com.zaltavio.hbzy.agent;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An approval's flow history (审批流程 of the detail) and the next step's person tree (AgentPersonActivity, which nothing opens). */
@RunWith(RobolectricTestRunner.class)
public class AgentFlowsActivityTest {

    @Test
    public void theFlowHistoryListsTheStepsInOrder() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        View home = main.getWindow().getDecorView();
        StandIn.await(() -> main.getSupportFragmentManager().getFragments().size() > 0);
        main.findViewById(R.id.work).performClick();
        StandIn.await(() -> StandIn.findText(home, "我的待办") != null);
        StandIn.clickText(home, "我的待办");
        AgentDetailsActivity detail = AgentDetailsActivityTest.open(AgentDetailsActivityTest.start(AgentMain.class), "王五的差旅报销");

        detail.findViewById(R.id.splc).performClick();
        AgentFlowsActivity flows = AgentDetailsActivityTest.start(AgentFlowsActivity.class);
        ListView steps = (ListView) flows.findViewById(R.id.flowslist);
        // The history has exactly two steps, and each row shows the step and who dealt with it.
        StandIn.await(() -> steps.getChildCount() == 2);
        assertEquals("部门审批 lisi", row(steps, 0));
        assertEquals("财务审核 zhangsan", row(steps, 1));
    }

    @Test
    public void theNextStepsPersonsOpenUnderTheirDepartment() throws Exception {
        // One department holding one person: a single top row, and the person under it.
        String orgs = "[{\"orgName\":\"领导审批\",\"nodeId\":\"N12\",\"emps\":[{\"empName\":\"李四\",\"empid\":\"lisi\"}],\"dataList\":[]}]";
        AgentPersonActivity persons = Robolectric.buildActivity(AgentPersonActivity.class,
                new Intent().putExtra("info", orgs)).setup().get();
        ListView list = persons.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // A tap on the department opens it, and the person's row follows at position 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        StandIn.await(() -> StandIn.findText(list, "李四") != null);
        list.performItemClick(StandIn.findText(list, "李四"), 1, 1);
        // Picking the person shows that person's name as a toast.
        assertEquals("李四", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Joins the row's step and dealer with a space, e.g. "部门审批 lisi".
     */
    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.agent_option_flow)).getText() + " " + ((TextView) row.findViewById(R.id.agent_option_dealer)).getText();
    }
}
