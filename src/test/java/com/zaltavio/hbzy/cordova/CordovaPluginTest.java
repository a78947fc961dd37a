package com.zaltavio.hbzy.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.contact.ItemChoseDialog;
import com.zaltavio.hbzy.main.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The plug-in actions that an H5 page calls in the WebActivity the app opened for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CordovaPluginTest.FileMediaStore.class)
public class CordovaPluginTest {

    /** The device's media store: a file that the camera is asked to write is scanned under its file address. */
    @Implements(MediaStore.class)
    public static class FileMediaStore extends ShadowMediaStore {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            // The file's own address is returned, which the capture intent then carries as
            // EXTRA_OUTPUT. That lets the test write the photo at a plain path.
            return Uri.fromFile(file);
        }
    }

    @Test
    public void getUserInfoGivesTheSessionsUser() throws Exception {
        H5Site site = H5Site.open();
        String result = site.call("MkdcCordovaPlugin", "getUserInfo", "[]");
        // "S01 {" means success, no keep-callback, status 1, and a JSON payload.
        assertTrue(result, result.startsWith("S01 {") && result.contains("\"userID\":\"zhangsan\"")
                && result.contains("\"userName\":\"张三\""));
    }

    @Test
    public void anUnknownActionReturnsFalse() throws Exception {
        H5Site site = H5Site.open();
        // F07: failure, no keep-callback, status 7, and the string payload "Invalid action" after
        // its "s".
        assertEquals("F07 sInvalid action", site.call("ZaltavioPlugin", "noSuchAction", "[]"));
    }

    @Test
    public void getAndPostRequestsReachTheServerThroughTheAppsHttpClient() throws Exception {
        H5Site site = H5Site.open();
        // The H5 calls go to the /hbzy/ path, not /hbzy_access/. For example, a base ending in
        // .../hbzy_access/ becomes .../hbzy/remote/retailers/HBZYSALE/.
        String remote = StandIn.server().baseUrl().replace("/hbzy_access/", "/hbzy/") + "remote/retailers/HBZYSALE/";
        JSONObject picture = new JSONObject().put("MAINID", "C2026001").put("USER_CODE", "zhangsan").put("TYPE", "1")
                .put("IMG_OBJ", new JSONArray().put(new JSONObject().put("ID", "h5-1").put("IMG", "data:image/jpeg;base64,AAAA")));
        String posted = site.call("ZaltavioPlugin", "hbzy_PostRequest", new JSONArray().put(remote + "MIM_CELEBRATION_IMG_SAVE/QUERY")
                .put(new JSONObject().put("jsonData", picture.toString())).toString());
        assertTrue(posted, posted.startsWith("S01 s") && posted.contains("上传成功"));
        // The server now holds the one picture under MAINID C2026001, with the ID the page gave
        // it.
        assertEquals(Collections.singletonList("h5-1"), StandIn.server().pictureIds("C2026001"));

        JSONObject visit = new JSONObject().put("INQUIRY_ID", "V20261201").put("USER_CODE", "zhangsan");
        String got = site.call("ZaltavioPlugin", "hbzy_GetRequest", new JSONArray().put(remote + "MIM_INQUIRY_VISIT_IMGTYPE_LIST/QUERY")
                .put(new JSONObject().put("jsonData", visit.toString())).toString());
        assertTrue(got, got.startsWith("S01 s") && got.contains("门头招牌") && got.contains("烟柜陈列"));
    }

    @Test
    public void theDbActionsCreateFillQueryUpdateAndDeleteATable() throws Exception {
        H5Site site = H5Site.open();
        assertTrue(site.call("ZaltavioPlugin", "hbzy_DBCreateTable", "[\"zhangsan\", \"shops\", [\"code\", \"name\"]]").startsWith("S01"));
        // "n2" is a numeric payload: the number of rows inserted.
        assertEquals("S01 n2", site.call("ZaltavioPlugin", "hbzy_DBInsertIntoTable",
                "[\"zhangsan\", \"shops\", [{\"code\": \"S1\", \"name\": \"和平路店\"}, {\"code\": \"S2\", \"name\": \"解放路店\"}]]"));
        assertEquals("S01 n1", site.call("ZaltavioPlugin", "hbzy_DBUpdate",
                "[\"zhangsan\", \"shops\", \"code = 'S2'\", {\"name\": \"新华路店\"}]"));
        assertEquals("S01 n1", site.call("ZaltavioPlugin", "hbzy_DBDelete", "[\"zhangsan\", \"shops\", \"code = 'S1'\"]"));
        // After the update and the delete only S2 is left, now named 新华路店.
        String rows = site.call("ZaltavioPlugin", "hbzy_DBSelectFromTable", "[\"zhangsan\", \"shops\", \"code LIKE 'S%'\"]");
        assertTrue(rows, rows.startsWith("S01 [") && rows.contains("新华路店") && !rows.contains("和平路店") && !rows.contains("解放路店"));
    }

    @Test
    public void setTabIndexSwitchesTheMainScreensTab() throws Exception {
        H5Site site = H5Site.open();
        assertTrue(site.call("ZaltavioPlugin", "setTabIndex", "[2]").startsWith("S01"));
        Intent main = StandIn.nextStarted(MainActivity.class);
        // The intent is delivered to the already running main screen as a new intent. onNewIntent
        // is protected, hence the reflection.
        ReflectionHelpers.callInstanceMethod(site.main, "onNewIntent", ClassParameter.from(Intent.class, main));
        assertEquals(2, site.main.getTabIndex());
    }

    @Test
    public void facialRecognitionGivesTheMatchOfTheUsersPhoto() throws Exception {
        H5Site site = H5Site.open();
        // send, not call: the result only comes after the dialog and the camera, which the test
        // drives first.
        String id = site.send("ZaltavioPlugin", "hbzy_FacialRecognition", "[]");
        StandIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Intent capture = shadowOf(site.web).getNextStartedActivityForResult().intent; // the camera writes its photo where it is asked
        // The server's photo of zhangsan's face is written as the capture, so the match finds him.
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandIn.server().face("zhangsan"));
        shadowOf(site.web).receiveResult(capture, Activity.RESULT_OK, null);
        String result = site.result(id);
        assertTrue(result, result.startsWith("S01 {") && result.matches(".*\"img_id\":\"[0-9a-f]+\".*"));
    }

    @Test
    public void qlGetPhotoReturnsThePickedPicture() throws Exception {
        H5Site site = H5Site.open();
        String id = site.send("ZaltavioPlugin", "QL_getPhoto", "[0, 1]");
        H5Site.pickFromGallery(site.web, ItemChoseDialog.class, H5Site.picture("shop.jpg", Color.RED));
        String result = site.result(id);
        // Android's org.json writes '/' as '\/', hence the escaped prefix.
        assertTrue(result, result.startsWith("S01 {\"imgArray\":[\"data:image\\/jpeg;base64,"));
    }
}
