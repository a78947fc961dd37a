package com.zaltavio.hbzy.feedback;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.login.AboutHelpActivity;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J27: an opinion sent from 意见反馈 is kept by the server and listed when the feedback screen opens again; 帮助 shows its pages. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndHelpTest {

    @Test
    public void aSentOpinionIsKeptAndListedAndTheHelpShowsItsPages() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.await(() -> UserSession.INSTANCE.getToken() != null);

        HubActivity feedback = open(main);
        StandIn.await(() -> StandIn.findText(feedback.getWindow().getDecorView(), "考勤打卡失败怎么办？") != null);
        feedback.findViewById(R.id.feedback_want_feedback).performClick();
        HubActivity add = Robolectric.buildActivity(HubActivity.class, StandIn.nextStarted(HubActivity.class)).setup().get();
        ((TextView) add.findViewById(R.id.feedback_content)).setText("通讯录搜索希望支持拼音");
        add.findViewById(R.id.feedback_commit).performClick();
        StandIn.await(add::isFinishing);
        assertEquals("通讯录搜索希望支持拼音", StandIn.server().feedbacks().get(0).get("contents"));

        View again = open(main).getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(again, "通讯录搜索希望支持拼音") != null);

        HomeConfigNavigator.launchByFuncCode(main, "BZ");
        AboutHelpActivity help = Robolectric.buildActivity(AboutHelpActivity.class, StandIn.nextStarted(AboutHelpActivity.class)).setup().get();
        ViewGroup pages = help.findViewById(R.id.pager);
        assertEquals(6, ((ViewGroup) help.findViewById(R.id.viewGroup)).getChildCount());
        StandIn.await(() -> pages.getChildCount() > 1
                && ((ImageView) pages.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
    }

    private static HubActivity open(MainActivity main) throws Exception {
        HomeConfigNavigator.launchByFuncCode(main, "YJFK");
        return Robolectric.buildActivity(HubActivity.class, StandIn.nextStarted(HubActivity.class)).setup().get();
    }
}
