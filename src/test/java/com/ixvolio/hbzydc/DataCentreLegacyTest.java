package com.ixvolio.hbzydc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixmelor.android.util.DatabaseProvider;
import com.ixvolio.hbzydc.activity.NotificationUpdateActivity;
import com.ixvolio.hbzydc.activity.WarnActivity;
import com.ixvolio.hbzydc.dataservice.DCDataTaskResult;
import com.ixvolio.hbzydc.dataservice.DataLoader;
import com.ixvolio.hbzydc.service.DownloadService;
import com.ixvolio.hbzydc.utils.MyApp;
import com.ixvolio.hbzydc.view.FinanceView;
import com.zaltavio.hbzy.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The data centre's screens that nothing in the first commit opens (README), each started from itself. */
@RunWith(RobolectricTestRunner.class)
public class DataCentreLegacyTest {

    /** WarnActivity shows the server's agreement for the user; accepting it is remembered. */
    @Test
    public void warnActivityShowsTheAgreementAndRemembersItsAcceptance() throws Exception {
        loggedIn();
        WarnActivity warn = Robolectric.setupActivity(WarnActivity.class);
        View root = warn.getWindow().getDecorView();
        // The user's name appearing marks the agreement as loaded, and only then are the other
        // fields read.
        StandIn.await(() -> StandIn.findText(root, "张三") != null);
        assertEquals("数据中心的数据仅供内部经营分析使用，不得外传。", ((TextView) warn.findViewById(R.id.content)).getText().toString());
        assertEquals("2026-12-01", ((TextView) warn.findViewById(R.id.currDate)).getText().toString());
        // The id is spelled "accpet", as the view's id is spelled.
        warn.findViewById(R.id.accpet).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(warn).getResultCode());
        // Acceptance is stored as warnActivity_isShow = 1.
        assertEquals(1, DatabaseProvider.getDatabase(warn).getInt("warnActivity_isShow", 0));
    }

    /** DownloadService, running in the app (SmartFront is a MyApp), downloads a file, reports its progress, clears the flag. */
    @Test
    public void downloadServiceDownloadsAFileAndClearsTheDownloadingFlag() throws Exception {
        // External storage is mounted so that the download has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyApp app = (MyApp) StandIn.app();
        // The flag is set first so that the assertion below shows the service cleared it.
        app.setDownloading(true);
        Intent bind = new Intent(app, DownloadService.class)
                .setData(Uri.parse(StandIn.server().baseUrl() + "commons/app/HNZYDC_ANDROID/package/com.ixvolio.hnzydc"));
        // The service is only created and never given a start command, because the download is
        // started through its binder.
        DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service.onBind(bind);
        // Progress may be reported from another thread while the test reads the list, so a
        // copy-on-write list is used.
        List<Object> reported = new CopyOnWriteArrayList<>();
        binder.setProgressListener(new NotificationUpdateActivity.ProgressListener() {
            public void onProgress(int progress) {
                reported.add(progress);
            }

            public void onStatus(String status) {
                reported.add(status);
            }
        });
        binder.startDownload();
        StandIn.await(() -> reported.contains("finish"));
        assertTrue(reported.contains(100));
        assertFalse(app.getDownloading());
        File apk = new File(Environment.getExternalStorageDirectory(), "hbzydc_updateApk/hbzydctest.apk");
        assertEquals("stand-in package of the data centre 1.0", FileUtils.readFileToString(apk, StandardCharsets.UTF_8));
        // The downloaded file is then handed to a started activity for installation.
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData()); // its installation
    }

    /** FinanceView shows the figures of the server's financial overview, the year's first, with the national average. */
    @Test
    public void financeViewShowsTheFiguresOfTheFinancialOverview() throws Exception {
        loggedIn();
        // The array holds the overview because the result lambda cannot assign a local.
        Object[] overview = new Object[1];
        new DataLoader(RuntimeEnvironment.getApplication(), null,
                result -> overview[0] = ((DCDataTaskResult) result).getRsult()).loadOverview("financeinfo");
        Activity host = Robolectric.setupActivity(Activity.class);
        FinanceView view = new FinanceView(host);
        // FinanceView looks up children with these ids in onFinishInflate, the way it would after
        // inflating its layout.
        view.addView(withId(new TextView(host), R.id.title));
        view.addView(withId(new RadioGroup(host), R.id.date_type));
        view.addView(withId(new ImageView(host), R.id.cursor));
        view.addView(withId(new LinearLayout(host), R.id.content));
        // onFinishInflate is protected, so reflection calls it for a view built in code.
        java.lang.reflect.Method inflated = View.class.getDeclaredMethod("onFinishInflate"); // as the inflater does
        inflated.setAccessible(true);
        inflated.invoke(view);
        host.setContentView(view);
        // bindData returns true when it accepts the overview.
        assertTrue(view.bindData(overview[0]));
        for (String shown : new String[] {"行业财务指标", "本年累计", "本月", "利润：", "52340万元", "税金：", "98120万元",
                "单箱收入：", "31250元(全国平均29800元)", "单箱税利：", "18760元(全国平均17900元)"}) {
            StandIn.await(() -> StandIn.findText(view, shown) != null);
        }
    }

    private static <V extends View> V withId(V view, int id) {
        view.setId(id);
        return view;
    }

    /**
     * The order matters: the app first, then the main screen after login, then the gesture is set
     * and the upgrade put off.
     */
    private static void loggedIn() throws Exception {
        StandIn.app();
        StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
    }
}
