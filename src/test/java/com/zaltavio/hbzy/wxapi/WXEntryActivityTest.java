package com.zaltavio.hbzy.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltavio.hbzy.Logo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screen WeChat opens (nothing in the app does, README), given WeChat's requests as its SDK sends them. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void aRequestForAMessageOpensTheLaunchScreen() {
        // The extras are the ones WeChat's SDK reads from the intent it sends.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("_wxapi_command_type", 3)).setup().get();
        assertEquals(Logo.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // The screen finishes after starting Logo, so it leaves nothing of its own behind.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void anAppExtendMessageShowsItsExtInfo() {
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 4)
                .putExtra("_wxobject_identifier_", "com.tencent.mm.opensdk.modelmsg.WXAppExtendObject")
                .putExtra("_wxappextendobject_extInfo", "visit/V20261201")).setup();
        // The ext info is shown unchanged, as a toast.
        assertEquals("visit/V20261201", ShadowToast.getTextOfLatestToast());
    }
}
