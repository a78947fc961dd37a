package com.zaltavio.hbzy.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.prestruction.log.FileLogger;
import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.login.AboutHelpActivity;
import com.zaltavio.hbzy.main.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * An opinion sent from 意见反馈 is kept by the server and listed when the feedback screen opens again; 帮助 shows its pages.
 * A debug build's 日志上传 on 意见反馈 sends the app's log to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndHelpTest {

    @Test
    public void aSentOpinionIsKeptAndListedAndTheHelpShowsItsPages() throws Exception {
        StandIn.app();
        // This line gives the start chain a log file to upload.
        FileLogger.write("通讯录同步完成");
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.await(() -> UserSession.INSTANCE.getToken() != null);
        // The file's absence shows that the start chain's upload has finished.
        StandIn.await(() -> !FileLogger.getLogFile().exists()); // the start chain uploaded it: zhangsan's pre-instruction names an address
        // Written after that upload, so the later upload's file must contain this line.
        FileLogger.write("意见反馈已打开");
        // Debug and mounted storage are set before 意见反馈 opens, which offers 日志上传 in a debug build.
        System.setProperty("hbzy.debug", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        HubActivity feedback = open(main);
        StandIn.await(() -> StandIn.findText(feedback.getWindow().getDecorView(), "考勤打卡失败怎么办？") != null);
        StandIn.clickText(feedback.getWindow().getDecorView(), "日志上传");
        StandIn.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Index 1 is the second upload; index 0 is the one the start chain sent.
        Map<String, String> log = StandIn.server().logUploads().get(1);
        assertTrue(log.get("file").contains("意见反馈已打开") && log.get("appVersion") != null);
        // Cleared so that the rest of the test runs as a non-debug build.
        System.clearProperty("hbzy.debug");
        feedback.findViewById(R.id.feedback_want_feedback).performClick();
        HubActivity add = Robolectric.buildActivity(HubActivity.class, StandIn.nextStarted(HubActivity.class)).setup().get();
        ((TextView) add.findViewById(R.id.feedback_content)).setText("通讯录搜索希望支持拼音");
        add.findViewById(R.id.feedback_commit).performClick();
        StandIn.await(add::isFinishing);
        // Index 0: this is the only opinion sent.
        assertEquals("通讯录搜索希望支持拼音", StandIn.server().feedbacks().get(0).get("contents"));

        View again = open(main).getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(again, "通讯录搜索希望支持拼音") != null);

        HomeConfigNavigator.launchByFuncCode(main, "BZ");
        AboutHelpActivity help = Robolectric.buildActivity(AboutHelpActivity.class, StandIn.nextStarted(AboutHelpActivity.class)).setup().get();
        ViewGroup pages = help.findViewById(R.id.pager);
        assertEquals(6, ((ViewGroup) help.findViewById(R.id.viewGroup)).getChildCount());
        // The pager creates the second page and sets its image later, so the test waits for both.
        StandIn.await(() -> pages.getChildCount() > 1
                && ((ImageView) pages.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
    }

    /**
     * Each call launches YJFK and builds a new HubActivity, so the list is loaded afresh from the
     * server.
     */
    private static HubActivity open(MainActivity main) throws Exception {
        HomeConfigNavigator.launchByFuncCode(main, "YJFK");
        return Robolectric.buildActivity(HubActivity.class, StandIn.nextStarted(HubActivity.class)).setup().get();
    }
}
