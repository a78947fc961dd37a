package com.zaltavio.hbzy.newmianfragment;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.main.AdMgr;
import com.zaltavio.hbzy.main.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab shows the server's carousel pictures, market data summary and home documents; a pull refreshes them. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void showsTheServersCarouselSummaryAndDocumentsAndFetchesAgainOnAPull() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        View root = main.getWindow().getDecorView();

        // the home documents, the market summary up to the latest sales day, the two pictures sent to zhangsan
        StandIn.await(() -> StandIn.findText(root, "公司召开年度工作会议") != null
                && StandIn.findText(root, "关于元旦放假安排的公告") != null
                && StandIn.findText(root, "截止12月03日年累计销售(万箱) >>") != null
                && StandIn.findText(root, "黄鹤楼(硬1916)") != null
                && carouselPages(root) == 2);
        // The carousel's first child is its ViewPager, the same cast carouselPages makes.
        ViewPager pages = (ViewPager) find(root, RollPagerView.class).getChildAt(0);
        String picture = pages.getChildAt(0).getContentDescription().toString();
        // Either picture may be the first page, so their order is not asserted.
        assertTrue(picture.equals("新春贺图") || picture.equals("安全生产月"));
        // getAdPath is called only for its folder; the two pictures must be stored there as files.
        assertTrue(new File(AdMgr.getInstance().getAdPath("x")).getParentFile().list().length >= 2);

        // the sales system records more sales of a brand; a pull on the home page fetches the summary again
        StandIn.server().addSale("2026-12-03", "黄鹤楼(硬1916)", 3000);
        ((TwinklingRefreshLayout) main.findViewById(R.id.home_refresh)).startRefresh();
        // Only the refreshed summary shows this figure, so the wait fails if the pull does not
        // fetch again.
        StandIn.await(() -> StandIn.findText(root, "0.34") != null);
    }

    /**
     * Gives -1 before the carousel is in the tree and 0 before its adapter is set; only 2 ends the
     * wait above.
     */
    private static int carouselPages(View root) {
        RollPagerView carousel = find(root, RollPagerView.class);
        if (carousel == null) {
            return -1;
        }
        ViewPager pager = (ViewPager) carousel.getChildAt(0);
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /**
     * Depth-first, the view itself included; gives the first match, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
