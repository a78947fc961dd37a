package com.zaltavio.hbzy.app;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.contact.ItemChoseDialog;
import com.zaltavio.hbzy.cordova.H5Site;
import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.hbzy.newcontact.NewPersonDetails;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A picture chosen and cropped as the avatar on one's own card (the mine tab's header) is kept by the server and shown. */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploaderTest {

    @Test
    public void theChosenAvatarIsKept() throws Exception {
        StandIn.app();
        StandInServer server = StandIn.server();
        MainActivity main = StandIn.mainAfterLogin();
        Thread.sleep(200); // the tab bar takes a tap 100 ms after its last switch
        main.findViewById(R.id.mine).performClick();
        // The header exists and takes a tap only once the mine tab is shown.
        StandIn.await(() -> main.findViewById(R.id.header) != null && main.findViewById(R.id.header).isShown());
        main.findViewById(R.id.header).performClick();
        NewPersonDetails card = Robolectric.buildActivity(NewPersonDetails.class, StandIn.nextStarted(NewPersonDetails.class)).setup().get();

        card.findViewById(R.id.contact_Man_photo).performClick();
        // The gallery is chosen through the photo tap's chooser dialog.
        H5Site.pickFromGallery(card, ItemChoseDialog.class, H5Site.picture("me.jpg", Color.RED));
        Intent crop = shadowOf(card).getNextStartedActivity(); // the device's crop screen writes the cropped picture where it is asked
        byte[] cropped = Files.readAllBytes(H5Site.picture("crop.png", Color.BLUE).toPath());
        // Writes the cropped bytes to the path of the EXTRA_OUTPUT Uri, as the crop screen would.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
        shadowOf(card).receiveResult(crop, Activity.RESULT_OK, new Intent());

        StandIn.await(() -> server.avatarOf("zhangsan") != null);
        // The server keeps exactly the bytes that were written, not a re-encoded copy.
        assertArrayEquals(cropped, server.avatarOf("zhangsan"));
        // The shown picture is a new Bitmap, so it is compared pixel by pixel with sameAs.
        Bitmap shown = BitmapFactory.decodeByteArray(cropped, 0, cropped.length);
        StandIn.await(() -> ((ImageView) card.findViewById(R.id.contact_Man_photo)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) card.findViewById(R.id.contact_Man_photo)).getDrawable()).getBitmap().sameAs(shown));
    }
}
