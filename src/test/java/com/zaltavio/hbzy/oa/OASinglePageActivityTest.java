package com.zaltavio.hbzy.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.deamon.OASyncDeamonTaskService;
import com.zaltavio.hbzy.hand.HandNote;
import com.zaltavio.hbzy.hand.HandNoteSettings;
import com.zaltavio.hbzy.hand.HandTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * JPEG is chosen in the handwriting settings (HandNoteSettings); a work item's form (OASinglePageActivity, which
 * the public-number messages open) loads through the OA daemon; its signature field opens HandNote, whose drawn strokes
 * come back as the field's signature, a JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OASinglePageActivityTest {

    @Test
    public void aSignatureDrawnOnHandNoteFillsTheFormsSignatureField() throws Exception {
        Application app = StandIn.app();
        StandIn.mainAfterLogin();
        HandNoteSettings settings = Robolectric.buildActivity(HandNoteSettings.class).setup().get();
        // The image type row opens a dialog of formats; picking JPEG there stores the choice
        // HandNote reads later.
        chooseRow(settings.getListView(), "imagetype");
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        chooseRow(formats.getListView(), "JPEG");
        // The dialog closes once the choice is made, so the form is opened only after JPEG is set.
        StandIn.await(() -> !formats.isShowing());
        // Makes bindService hand out the binder of a service that was really set up, so the form
        // can load through the OA daemon.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OASyncDeamonTaskService.class),
                Robolectric.setupService(OASyncDeamonTaskService.class).onBind(null));
        OASinglePageActivity.start(app, "W1001", "办公用品采购", "", "oa", 2);
        OASinglePageActivity page = Robolectric.buildActivity(OASinglePageActivity.class,
                StandIn.nextStarted(OASinglePageActivity.class)).setup().get();
        // The form is built after the page starts, so the signature field is polled for by its
        // tag.
        StandIn.await(() -> page.findViewById(R.id.form).findViewWithTag("sign_G2") != null);
        View signature = page.findViewById(R.id.form).findViewWithTag("sign_G2");
        signature.performClick();

        Intent handIntent = StandIn.nextStarted(HandNote.class);
        HandNote hand = Robolectric.buildActivity(HandNote.class, handIntent).setup().get();
        View input = hand.findViewById(R.id.hand_input);
        float[][] stroke = {{20, 20}, {60, 90}, {110, 40}, {150, 120}};
        for (int i = 0; i < stroke.length; i++) {
            // First point ACTION_DOWN, last ACTION_UP, the rest ACTION_MOVE, at times 0, 20, 40
            // and 60 ms: one stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            input.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, stroke[i][0], stroke[i][1], 0));
        }
        HandTextView text = (HandTextView) hand.findViewById(R.id.hand_text);
        StandIn.await(() -> text.getNumber() == 1);
        // Robolectric runs no draw pass, so the view is drawn once by hand onto a bitmap of its
        // own size.
        text.draw(new Canvas(Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888)));
        hand.findViewById(R.id.hand_ok).performClick();
        // Robolectric passes no result between activities; HandNote's result code and intent are
        // handed to the page here.
        shadowOf(page).receiveResult(handIntent, shadowOf(hand).getResultCode(), shadowOf(hand).getResultIntent());

        // The field keeps the signature as Base64 in its content description.
        byte[] jpeg = Base64.decode(signature.getContentDescription().toString(), Base64.DEFAULT);
        BitmapFactory.Options format = new BitmapFactory.Options();
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, format));
        // decodeByteArray fills outMimeType from the bytes, so this checks the JPEG setting really
        // took effect.
        assertEquals("image/jpeg", format.outMimeType);
    }

    /** Taps the shown row of the list that shows this text. */
    private static void chooseRow(ListView list, String text) throws InterruptedException {
        StandIn.await(() -> StandIn.findText(list, text) != null);
        View row = StandIn.findText(list, text);
        // The row is clicked at its own position, with id 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }
}
