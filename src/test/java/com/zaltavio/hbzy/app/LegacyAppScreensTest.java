package com.zaltavio.hbzy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.daemon.DataSyncDaemonTaskService;
import com.ixmelor.android.daemon.SyncDaemonManager;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.main.MainActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The old app screens, which nothing in the first commit opens (README): each is started from itself. */
@RunWith(RobolectricTestRunner.class)
public class LegacyAppScreensTest {

    /** Once zhangsan's client apps are synced, the app install lists the data set's two apps; a tap downloads one. */
    @Test
    public void appInstallListsTheEnterpriseAppsAndDownloadsOneThroughDownloadManager() throws Exception {
        MainActivity main = loggedIn();
        // The sync manager binds to this service, so the sync runs inside the test.
        DataSyncDaemonTaskService sync = Robolectric.setupService(DataSyncDaemonTaskService.class);
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, DataSyncDaemonTaskService.class), sync.onBind(null));
        // Requests the sync of client apps; the callback ignores the result, and the wait is on
        // the local database instead.
        new SyncDaemonManager(main, LocalDataMeta.clientApp, result -> { }).requestSortedSync();
        // The local database opens only with the password from ZaltavioSecurity.
        LocalDataAccess local = new LocalDataAccess(AppDatabaseHelper.getInstance(main).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
        StandIn.await(() -> !local.getAndroidApps().isEmpty());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The install screen sees a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        AppInstallActivity install = Robolectric.setupActivity(AppInstallActivity.class);
        ListView list = install.findViewById(R.id.canInstallAppListView);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 comes straight from the adapter, so it does not have to be laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("营销助手", ((TextView) row.findViewById(R.id.applist_name)).getText().toString());
        list.performItemClick(row, 1, 1);
        // The key is read as the app stores it, spelling included; 0 means nothing was queued.
        long id = install.getSharedPreferences("downloadcomplete", 0).getLong("refernece", 0); // AppDownloadCompleteReceiver installs it
        DownloadManager.Request request = shadowOf((DownloadManager) install.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        String url = shadowOf(request).getUri().toString();
        // The queued download URL serves the package itself.
        assertEquals("stand-in package of the sales assistant 2.3", IOUtils.toString(new URL(url), StandardCharsets.UTF_8));
    }

    /** AppSetting's shortcut grid shows the user's apps (mail, contacts, chat); a tap shows that app's settings. */
    @Test
    public void appSettingsShortcutGridShowsTheApps() throws Exception {
        loggedIn();
        AppSetting settings = Robolectric.setupActivity(AppSetting.class);
        View root = settings.getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(root, "邮箱") != null && StandIn.findText(root, "通讯录") != null
                && StandIn.findText(root, "即时通讯") != null && StandIn.findText(root, "收件箱显示邮件条数") != null);
        GridView grid = settings.findViewById(R.id.shortcutgridview);
        // A tap on the grid's second shortcut shows that app's settings.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        StandIn.await(() -> StandIn.findText(root, "来电显示") != null);
    }

    /** HelpPage shows its picture and closes on a tap; FunctionActivity shows the first picture sent to the user. */
    @Test
    public void helpPageAndFunctionActivityLoadTheirPages() throws Exception {
        loggedIn();
        HelpPage help = Robolectric.buildActivity(HelpPage.class,
                new Intent().putExtra("com.zaltavio.hbzy.app.RESOURCEID", R.drawable.border)).setup().get();
        View page = help.findViewById(R.id.rootView);
        assertTrue(page.getBackground() instanceof BitmapDrawable);
        page.performClick();
        assertTrue(help.isFinishing());

        FunctionActivity function = Robolectric.setupActivity(FunctionActivity.class);
        WebView web = function.findViewById(R.id.functionwebview);
        StandIn.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page URL is the server base followed by the picture's path.
        assertEquals(StandIn.server().baseUrl() + "remote/pushInfo/sendPicture/1.png", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Logged in, gesture set and upgrade put off, so each screen starts past those prompts.
     */
    private static MainActivity loggedIn() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        return main;
    }
}
