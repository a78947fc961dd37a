package com.zaltavio.hbzy.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;

import com.mikepenz.fastadapter.FastAdapter;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.contact.ItemChoseDialogOld;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.visit.model.ImageInfo;
import com.zaltavio.hbzy.visit.offline.ImageUploadService;
import com.zaltavio.hbzy.visit.offline.ui.Base64ImageCategoryListActivity;
import com.zaltavio.hbzy.visit.offline.ui.Base64ImageListActivity;
import com.zaltavio.hbzy.visit.offline.ui.Base64ImagesUploadActivity;
import com.zaltavio.hbzy.visit.offline.ui.Base64ImagesUploadTaskListActivity;
import com.zaltavio.hbzy.visit.ui.VisitShopDetailActivity;
import com.zaltavio.hbzy.visit.ui.VisitUploadImagesActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The pictures of a shop visit or a celebration, taken from the H5 page's plug-in calls and uploaded as base64. */
@RunWith(RobolectricTestRunner.class)
public class VisitPicturesTest {

    @Test
    public void twoPicturesOfAShopCategoryAreUploadedAndListed() throws Exception {
        // Storage is mounted first, so the screens that save pictures find it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        H5Site site = H5Site.open();
        // The server may already hold pictures for this visit, so the counts below are taken
        // relative to this.
        int kept = StandIn.server().pictureIds("V20261201").size();
        assertTrue(site.call("ZaltavioPlugin", "goToStoreDisplay", "[\"V20261201\", true, \"和平路店\"]").startsWith("S01"));
        Activity categories = Robolectric.buildActivity(Base64ImageCategoryListActivity.class,
                StandIn.nextStarted(Base64ImageCategoryListActivity.class)).setup().get();
        StandIn.await(() -> StandIn.findText(categories.getWindow().getDecorView(), "店堂环境") != null);
        StandIn.clickText(categories.getWindow().getDecorView(), "店堂环境");

        Base64ImageListActivity list = pickAndSave(Color.RED, Color.BLUE);
        runUploadService();
        // Both saved pictures have been uploaded once the service ran.
        assertEquals(kept + 2, StandIn.server().pictureIds("V20261201").size());
        RecyclerView shown = list.findViewById(R.id.recycler_view);
        StandIn.await(() -> shown.getAdapter().getItemCount() == 2);

        // One is deleted on the category's detail screen, which nothing in the app opens (README): tested from itself.
        VisitShopDetailActivity.start(list, new ImageInfo("V20261201", "2"));
        Activity detail = Robolectric.buildActivity(VisitShopDetailActivity.class,
                StandIn.nextStarted(VisitShopDetailActivity.class)).setup().get();
        RecyclerView grid = detail.findViewById(R.id.grid_view);
        // select(0) below marks the first picture, not the placeholder.
        StandIn.await(() -> grid.getAdapter().getItemCount() == 3); // the two pictures and the add placeholder
        ((FastAdapter<?>) grid.getAdapter()).select(0);
        detail.findViewById(R.id.delete_images).performClick();
        StandIn.await(() -> grid.getAdapter().getItemCount() == 2);
        // The deletion reaches the server too, leaving one of the two.
        assertEquals(kept + 1, StandIn.server().pictureIds("V20261201").size());
    }

    @Test
    public void offlinePicturesWaitInTheQueueAndAreSentWhenTheNetworkReturns() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        H5Site site = H5Site.open();
        site.call("ZaltavioPlugin", "goToXQHDPicList", "[\"C2026001\", \"开业庆典\", 1]");
        // The network is down before saving, so the picture is queued instead of sent.
        setNetwork(false);
        RecyclerView listed = pickAndSave(Color.GREEN).findViewById(R.id.recycler_view);
        StandIn.await(() -> listed.getAdapter().getItemCount() == 1);
        HomeConfigNavigator.launchByFuncCode(site.main, "WDDTJ");
        Activity tasks = Robolectric.buildActivity(Base64ImagesUploadTaskListActivity.class,
                StandIn.nextStarted(Base64ImagesUploadTaskListActivity.class)).setup().get();
        RecyclerView queued = tasks.findViewById(R.id.recycler_view);
        StandIn.await(() -> queued.getAdapter().getItemCount() == 1);
        // Nothing has reached the server while offline.
        assertEquals(0, StandIn.server().pictureIds("C2026001").size());
        assertTrue(site.call("ZaltavioPlugin", "queryUploadingImgWithFormid", "[\"C2026001\", \"zhangsan\"]").contains("\"result\":\"1\""));

        // The network comes back first and the service is run after it, so the queued picture is
        // sent and the task list empties.
        setNetwork(true);
        runUploadService();
        assertEquals(1, StandIn.server().pictureIds("C2026001").size());
        StandIn.await(() -> queued.getAdapter().getItemCount() == 0);
    }

    @Test
    public void hbzyUploadBase64ImagesUploadsPicturesWithThePagesParameters() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        H5Site site = H5Site.open();
        int kept = StandIn.server().pictureIds("V20261201").size();
        String url = StandIn.server().baseUrl() + "remote/retailers/HBZYSALE/MIM_INQUIRY_VISIT_IMG_BATCH_UPDATE/QUERY";
        JSONObject visit = new JSONObject().put("INQUIRY_ID", "V20261201").put("IMG_TYPE", "3").put("USER_CODE", "zhangsan");
        assertTrue(site.call("ZaltavioPlugin", "hbzy_uploadBase64Images", new JSONArray().put("zhangsan").put(1)
                .put("IMG_OBJ").put("ID").put("IMG").put(visit).put(url).toString()).startsWith("S01"));
        VisitUploadImagesActivity upload = Robolectric.buildActivity(VisitUploadImagesActivity.class,
                StandIn.nextStarted(VisitUploadImagesActivity.class)).setup().get();
        addPictures(upload, Color.YELLOW);
        StandIn.clickText(upload.getWindow().getDecorView(), "上传");
        // The upload screen finishes once the upload is done, so the server count is final.
        StandIn.await(upload::isFinishing);
        assertEquals(kept + 1, StandIn.server().pictureIds("V20261201").size());
    }

    /** On the list the visit page opened: 添加, the plus of the upload screen, pictures from the gallery, 保存. */
    private static Base64ImageListActivity pickAndSave(int... colours) throws Exception {
        Base64ImageListActivity list = Robolectric.buildActivity(Base64ImageListActivity.class,
                StandIn.nextStarted(Base64ImageListActivity.class)).setup().get();
        StandIn.clickText(list.getWindow().getDecorView(), "添加");
        Base64ImagesUploadActivity upload = Robolectric.buildActivity(Base64ImagesUploadActivity.class,
                StandIn.nextStarted(Base64ImagesUploadActivity.class)).setup().get();
        addPictures(upload, colours);
        StandIn.clickText(upload.getWindow().getDecorView(), "保存");
        StandIn.await(upload::isFinishing);
        return list;
    }

    /** The plus of an upload screen's grid, then pictures of these colours from the gallery. */
    private static void addPictures(Activity upload, int... colours) throws Exception {
        AdapterView<?> grid = upload.findViewById(R.id.grid_view);
        // Position 0 of the grid is the plus. Its view is built here only to be passed with the
        // click.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        java.io.File[] files = new java.io.File[colours.length];
        // The names repeat across calls (visit0.jpg, visit1.jpg, …), so a later call overwrites an
        // earlier file.
        for (int i = 0; i < colours.length; i++) files[i] = H5Site.picture("visit" + i + ".jpg", colours[i]);
        H5Site.pickFromGallery(upload, ItemChoseDialogOld.class, files);
        // The pictures plus the plus: two colours give three items.
        StandIn.await(() -> grid.getAdapter().getCount() == colours.length + 1);
    }

    /** Runs the upload service the app started, as Android would. */
    private static void runUploadService() throws Exception {
        // A one-element array, so the lambda can hand the intent out.
        Intent[] started = new Intent[1];
        StandIn.await(() -> {
            // Drains every started service and keeps the last ImageUploadService intent; the
            // others are dropped.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(ImageUploadService.class.getName())) started[0] = i;
            }
            return started[0] != null;
        });
        // handleIntent runs the work on the test thread, so the server counts can be checked right
        // after.
        Robolectric.buildIntentService(ImageUploadService.class, started[0]).create().handleIntent();
    }

    /** The device's network up or down, announced as Android does (CONNECTIVITY_ACTION). */
    private static void setNetwork(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Receivers registered for CONNECTIVITY_ACTION only see the change through this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
