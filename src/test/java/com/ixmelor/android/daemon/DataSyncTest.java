package com.ixmelor.android.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;

import com.ixmelor.android.agents.AuthTokenManager;
import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.StandIn;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data-sync daemon fetches a data set into the local database and later picks up what changed. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    private Application app;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
        // Each test starts logged in as zhangsan.
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        DataSyncDaemonTaskService service = Robolectric.setupService(DataSyncDaemonTaskService.class);
        // Without this registration Robolectric hands the bind a null binder, so the manager's
        // bind is routed to the service set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DataSyncDaemonTaskService.class), service.onBind(null));
    }

    @Test
    public void fetchesClientAppsAndLaterTheOnesAddedOnTheServer() throws Exception {
        // Every result code is kept, and awaitCompletions counts only the CompleteSynchronization
        // ones.
        SyncDaemonManager manager = new SyncDaemonManager(app, LocalDataMeta.clientApp, result -> results.add(result.getResultCode()));
        manager.requestSortedSync();
        awaitCompletions(1);
        // ORDER BY CODE compares bytes, so the upper-case code sorts before the lower-case ones.
        assertEquals("[HNZYDC_ANDROID, ecm, oa]", clientAppCodes().toString());

        // The form is sent URL-encoded and its NAME value is percent-encoded UTF-8.
        addOnServer("users/clientapp/post", "CODE=crm&NAME=%E5%AE%A2%E6%88%B7&ENABLED=1");
        manager.requestSortedSync();
        // Completions accumulate across both syncs, so the second sync is awaited as the second
        // completion.
        awaitCompletions(2);
        assertEquals("[HNZYDC_ANDROID, crm, ecm, oa]", clientAppCodes().toString());
    }

    @Test
    public void aUserOwnedDataSetsAttachmentsGoToTheFolderOfTheUserNowLoggedIn() throws Exception {
        // getInstance is called again after the re-login, so the path reflects the user logged in
        // at that moment.
        String first = DataStorage.getInstance(app, LocalDataMeta.Remind).getAttachmentPath("W1", "a.doc");
        assertTrue(first, first.contains("/users/zhangsan/"));
        RememberedUserAgent.getInstance(app).logout();
        RememberedUserAgent.getInstance(app).loginWithCredentials("lisi", "Ls#2024pw");
        String next = DataStorage.getInstance(app, LocalDataMeta.Remind).getAttachmentPath("W1", "a.doc");
        assertTrue(next, next.contains("/users/lisi/"));
    }

    private void awaitCompletions(int count) throws InterruptedException {
        // The wait gives up silently after 10 s and leaves the failure to the assertions that
        // follow.
        long end = System.currentTimeMillis() + 10000;
        while (results.stream().filter(code -> code == DataDaemonTaskResult.CompleteSynchronization).count() < count
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private List<String> clientAppCodes() {
        // The local database is opened with the database password.
        Cursor c = AppDatabaseHelper.getInstance(app).getReadableDatabase(ZaltavioSecurity.getDatabasePassword())
                .rawQuery("SELECT CODE FROM T_CLIENTAPP ORDER BY CODE", null);
        List<String> codes = new ArrayList<>();
        while (c.moveToNext()) codes.add(c.getString(0));
        c.close();
        return codes;
    }

    /** Another client of the server changes the data set. */
    private static void addOnServer(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(StandIn.server().baseUrl() + path).openConnection();
        http.setDoOutput(true);
        // The change is made with the token of the current login.
        http.setRequestProperty("authToken", AuthTokenManager.TokenStore.getAuthToken());
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request, and only 200 counts as the change being made.
        assertEquals(200, http.getResponseCode());
    }
}
