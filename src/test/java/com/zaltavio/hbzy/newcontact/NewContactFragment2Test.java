package com.zaltavio.hbzy.newcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.hbzy.newmianfragment.HomeFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The contacts tab shows the departments of the server's directory under its top unit; a department lists its people, whose cards open (one of someone not in it has nothing to call, text or mail); 我的收藏 opens the favourites. */
@RunWith(RobolectricTestRunner.class)
public class NewContactFragment2Test {

    @Test
    public void showsTheServersDepartmentsAndOpensOne() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.await(() -> shown(main) instanceof HomeFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        main.findViewById(R.id.contact).performClick();
        View root = main.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(root, "总部") != null && StandIn.findText(root, "办公室") != null
                && StandIn.findText(root, "市场部") != null && StandIn.findText(root, "财务部") != null
                && StandIn.findText(root, "我的收藏") != null);

        StandIn.clickText(root, "市场部");
        Intent opened = StandIn.nextStarted(DepartmentFragmentActivity.class);
        assertEquals("D200", opened.getStringExtra("ORGANIZATION_ID"));
        assertEquals("市场部", opened.getStringExtra("ORGANIZATION_NAME"));
        DepartmentFragmentActivity department = Robolectric.buildActivity(DepartmentFragmentActivity.class, opened).setup().get();
        View list = department.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(list, "李四") != null);
        StandIn.clickText(list, "李四");
        NewPersonDetails card = Robolectric.buildActivity(NewPersonDetails.class, StandIn.nextStarted(NewPersonDetails.class)).setup().get();
        StandIn.await(() -> StandIn.findText(card.getWindow().getDecorView(), "李四") != null);

        StandIn.clickText(root, "我的收藏");
        assertNotNull(StandIn.nextStarted(HubActivity.class));
    }

    @Test
    public void theCardOfSomeoneNotInTheDirectoryHasNoNumberOrAddressToUse() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        NewPersonDetails.start(main, "visitor01", "访客");
        NewPersonDetails card = Robolectric.buildActivity(NewPersonDetails.class, StandIn.nextStarted(NewPersonDetails.class)).setup().get();
        card.findViewById(R.id.contact_shortcut_call).performClick();
        card.findViewById(R.id.contact_shortcut_sms).performClick();
        card.findViewById(R.id.contact_shortcut_email).performClick();
        assertEquals("该用户没有邮箱!", ShadowToast.getTextOfLatestToast());
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
