package com.ixvolio.hbzydc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;

import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.dataservice.DCDeamonTaskService;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** A report of the data analysis (JXFX) added to the favourites is kept by the server and listed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FavReportListActivityTest.ShadowDialogsAsAndroid.class)
public class FavReportListActivityTest {

    /** Activity.showDialog as Android runs it (Robolectric's prepares a new dialog before creating it, when it has no views). */
    @Implements(Activity.class)
    public static class ShadowDialogsAsAndroid extends ShadowActivity {
        @ForType(Activity.class)
        interface Real {
            @Direct boolean showDialog(int id, Bundle args);
        }

        /**
         * Replacing ShadowActivity's version lets the framework's own create-then-prepare order
         * run, so the dialog clicked below already has its views.
         */
        @Override
        protected boolean showDialog(int id, Bundle args) {
            return reflector(Real.class, realActivity).showDialog(id, args);
        }
    }

    @Test
    public void aReportAddedToTheFavouritesIsListed() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        // The test waits until the login has left a session token before opening the module.
        StandIn.await(() -> UserSession.INSTANCE.getToken() != null);
        // the module's data service, which its screens bind (Robolectric hands an unregistered one a null binder)
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main, DCDeamonTaskService.class),
                Robolectric.setupService(DCDeamonTaskService.class).onBind(null));
        HomeConfigNavigator.launchByFuncCode(main, "JXFX");
        // launchByFuncCode only records the started intent, and the activity is built from that
        // intent here.
        DataAnanysisActivity analysis = Robolectric.buildActivity(DataAnanysisActivity.class, StandIn.nextStarted(DataAnanysisActivity.class)).setup().get();
        StandIn.await(() -> StandIn.findText(analysis.getWindow().getDecorView(), "黄鹤楼(软蓝)") != null);

        analysis.findViewById(R.id.favorites).performClick();
        FavReportListActivity favourites = Robolectric.buildActivity(FavReportListActivity.class, StandIn.nextStarted(FavReportListActivity.class)).setup().get();
        View root = favourites.getWindow().getDecorView();
        // The favourites list is empty before anything is added.
        StandIn.await(() -> StandIn.findText(root, "暂无收藏") != null);
        favourites.findViewById(R.id.add_to_fav).performClick();
        // The "添加" button is clicked in the dialog just shown.
        StandIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加");
        // Both conditions are needed: the report is in the list, and the empty-state text is gone.
        StandIn.await(() -> StandIn.findText(favourites.findViewById(R.id.list), "销售汇总") != null && StandIn.findText(root, "暂无收藏") == null);
        // The server keeps the favourite under zhangsan.
        assertEquals("销售汇总", StandIn.server().favouritesOf("zhangsan").get(0).get("title").getAsString());
    }
}
