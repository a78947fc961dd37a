package com.zaltavio.hbzy.Check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.cordova.H5Site;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.hbzy.manager.widget.DayView;

import java.util.Collections;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * After a check-in through 我的考勤 (CheckFragment), the records screen that CheckOnActivity1 (nothing opens it) opens
 * shows that day's record; a person picked in CheckPersonActivity with no records this month shows the empty state.
 * The face check-in (人脸考勤) clocks in once the camera's photo matches the user's face.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CheckListActivityTest.HereGeocoder.class, CheckListActivityTest.FaceCamera.class})
public class CheckListActivityTest {

    /** The device's geocoder: every position is 武汉市江岸区总部大楼. */
    @Implements(android.location.Geocoder.class)
    public static class HereGeocoder {
        @Implementation
        protected java.util.List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "武汉市江岸区总部大楼");
            return Collections.singletonList(address);
        }
    }

    /** The device's front camera: its picture is of what it is shown (photo). */
    @Implements(android.hardware.Camera.class)
    public static class FaceCamera extends ShadowCamera {
        /**
         * The field is static so that a test can change the picture between shots, and each
         * takePicture reads it at that moment.
         */
        static byte[] photo;
        @RealObject
        private android.hardware.Camera camera;

        @Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                android.hardware.Camera.PictureCallback jpeg) {
            // Only the JPEG callback is invoked, synchronously, and the shutter and raw callbacks
            // are never called.
            jpeg.onPictureTaken(photo, camera);
        }
    }

    @Test
    public void theRecordsShowTodaysCheckInAndAnotherPersonsEmptyMonth() throws Exception {
        MainActivity main = mainHere();
        HomeConfigNavigator.launchByFuncCode(main, "WDKQ");
        HubActivity hub = Robolectric.buildActivity(HubActivity.class, StandIn.nextStarted(HubActivity.class)).setup().get();
        // The check-in waits until the geocoded address is shown, so the position has been
        // resolved.
        StandIn.await(() -> StandIn.findText(hub.getWindow().getDecorView(), "武汉市江岸区总部大楼") != null);
        hub.findViewById(R.id.checkInButton).performClick();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandIn.await(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));

        // This activity is built directly since nothing opens it.
        CheckOnActivity1 checkOn = Robolectric.buildActivity(CheckOnActivity1.class).setup().get();
        checkOn.findViewById(R.id.check_jl).performClick();
        CheckListActivity records = Robolectric.buildActivity(CheckListActivity.class, StandIn.nextStarted(CheckListActivity.class)).setup().get();
        // Today's day turns blue once a record for it has loaded.
        StandIn.await(() -> today(records).getCurrentTextColor() == android.graphics.Color.BLUE);
        today(records).performClick();
        ListView list = (ListView) records.findViewById(R.id.datelist);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("武汉市江岸区总部大楼", ((TextView) row.findViewById(R.id.dateaddress)).getText().toString());

        records.findViewById(R.id.btnperson).performClick();
        // The picker is started for a result, and its intent is needed to hand the result back
        // below.
        android.content.Intent pick = shadowOf(records).getNextStartedActivityForResult().intent;
        CheckPersonActivity persons = Robolectric.buildActivity(CheckPersonActivity.class, pick).setup().get();
        StandIn.await(() -> StandIn.findText(persons.findViewById(R.id.personlist), "李四") != null);
        ListView names = (ListView) persons.findViewById(R.id.personlist);
        names.performItemClick(StandIn.findText(names, "李四"), 1, 1);
        // Robolectric does not deliver activity results by itself, so the picker's result is
        // passed to the records screen here.
        shadowOf(records).receiveResult(pick, shadowOf(persons).getResultCode(), shadowOf(persons).getResultIntent());
        StandIn.await(() -> "李四的考勤".equals(((TextView) records.findViewById(R.id.title)).getText().toString()));
        // The colour change shows that lisi's month has loaded with no record for today.
        StandIn.await(() -> today(records).getCurrentTextColor() != android.graphics.Color.BLUE);
        today(records).performClick();
        StandIn.await(() -> "无数据!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the camera's picture keeps its pixels
    public void aFaceCheckInIsRefusedForAnotherFaceAndClockedInWithTheMatchedPhotosId() throws Exception {
        StandInServer server = StandIn.server();
        // The next record added will sit at this index.
        int clocked = server.attendanceRecords().size();
        MainActivity main = mainHere();
        HomeConfigNavigator.launchByFuncCode(main, "WDKQFACE_GZ");
        HubActivity hub = Robolectric.buildActivity(HubActivity.class, StandIn.nextStarted(HubActivity.class)).setup().get();
        android.content.Intent ask = StandIn.nextStarted(CaputerTest.class);
        CaputerTest camera = Robolectric.buildActivity(CaputerTest.class, ask).setup().get();
        FaceCamera.photo = java.nio.file.Files.readAllBytes(H5Site.picture("other.jpg", android.graphics.Color.BLUE).toPath());
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) camera.findViewById(R.id.sView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : surface.getCallbacks()) c.surfaceCreated(surface); // the preview gets its surface
        // The surface change with a 480x640 size is what lets the preview and the shots go on.
        surface.emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 640);

        StandIn.await(() -> "人脸不匹配，请重试".equals(((TextView) camera.findViewById(R.id.showtest)).getText().toString()));
        // The refused attempt adds no attendance record.
        assertEquals(clocked, server.attendanceRecords().size());
        FaceCamera.photo = server.face("zhangsan"); // zhangsan faces the camera: its next picture matches
        StandIn.await(camera::isFinishing);
        shadowOf(hub).receiveResult(ask, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        StandIn.await(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new record's IMG_ID must refer to a face the server kept.
        assertNotNull(server.keptFace(server.attendanceRecords().get(clocked).get("IMG_ID")));
    }

    /** zhangsan's main screen after his login, the device at 武汉市江岸区总部大楼. */
    private static MainActivity mainHere() throws Exception {
        Application app = StandIn.app();
        // Location permissions are granted before the login so that the screens can read the last
        // known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates do not affect the address shown, because HereGeocoder returns the same
        // address for any position.
        here.setLatitude(30.5928);
        here.setLongitude(114.3055);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return StandIn.mainAfterLogin();
    }

    /** Today's day in the records screen's calendar. */
    private static DayView today(CheckListActivity records) {
        String day = String.valueOf(LocalDate.now().getDayOfMonth());
        DayView found = null;
        ViewGroup calendar = (ViewGroup) records.findViewById(R.id.calendar);
        // Week rows start at child 2, so children 0 and 1 are skipped.
        for (int i = 2; i < calendar.getChildCount(); i++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(i);
            for (int j = 0; j < week.getChildCount(); j++) {
                DayView d = (DayView) week.getChildAt(j);
                // A day number can appear twice when days of neighbouring months are shown. After
                // the 15th the last match is kept, otherwise the first. For example, on the 28th a
                // "28" in the first row belongs to the previous month, and the later one is today.
                if (day.contentEquals(d.getText()) && (found == null || LocalDate.now().getDayOfMonth() > 15)) found = d;
            }
        }
        return found;
    }
}
