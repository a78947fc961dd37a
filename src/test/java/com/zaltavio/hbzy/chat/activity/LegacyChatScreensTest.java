package com.zaltavio.hbzy.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** Chat screens that nothing in the app opens, each started by itself: the news article, shake, app customization. */
@RunWith(RobolectricTestRunner.class)
public class LegacyChatScreensTest {

    @Test
    public void theNewsArticleComesFromTheMiddlewareAndAnUnknownOneIsRefused() throws Exception {
        Context app = StandIn.app();
        View news = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("news_id", "NW1")).setup().get().getWindow().getDecorView();
        StandIn.await(() -> StandIn.findText(news, "公司召开年度安全生产会议") != null);
        assertNotNull(StandIn.findText(news, "作者:王五 2026-03-02 10:00"));
        // NW9 is unknown, and the screen reports it with a toast.
        Robolectric.buildActivity(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class).putExtra("news_id", "NW9")).setup();
        StandIn.await(() -> "传入参数有误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aShakeClosesTheShakeScreenAndAGentleMoveDoesNot() throws Exception {
        StandIn.app();
        // Only created, so the accelerometer is added before start and resume. getDefaultSensor
        // finds it from then on.
        ActivityController<ShakeActivity> controller = Robolectric.buildActivity(ShakeActivity.class).create();
        ShakeActivity shake = controller.get();
        SensorManager sensors = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller.start().resume().visible();
        assertNotNull(StandIn.findText(shake.getWindow().getDecorView(), "摇一摇"));
        // The first reading is a baseline. A move of 1 on x and y stays under the shake threshold,
        // and a move of about 100 passes it.
        move(sensors, 0f, 0f);
        move(sensors, 1f, 1f);
        assertFalse(shake.isFinishing());
        move(sensors, 100f, 100f);
        assertTrue(shake.isFinishing());
        // A shake closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(shake).getResultCode());
    }

    @Test
    public void theAppCustomizationScreenShowsItsTitleAndGoesBack() throws Exception {
        RedactAppActivity redact = Robolectric.buildActivity(RedactAppActivity.class).setup().get();
        assertNotNull(StandIn.findText(redact.getWindow().getDecorView(), "应用定制"));
        redact.findViewById(R.id.page_back).performClick();
        assertTrue(redact.isFinishing());
    }

    /** The accelerometer reads x, y and gravity, after more than the 50 ms that the detector waits between readings. */
    private static void move(SensorManager sensors, float x, float y) throws InterruptedException {
        // 60 ms is over the detector's 50 ms gap. With a shorter pause the reading would be
        // ignored.
        Thread.sleep(60);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, 9.8f}).build());
    }
}
