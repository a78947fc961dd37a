package com.zaltavio.hbzy.qrcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ShadowWebIconDatabase;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.chat.activity.MomentsActivity;
import com.zaltavio.hbzy.main.FrontSetFragment;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.CAServer;

/**
 * FrontSetFragment's 扫一扫 opens CaptureActivity, which decodes the camera's photo of a QR code and hands the text
 * to MomentsActivity. (MainActivity creates the fragment but shows MineFragment in its place: the fragment is put on the
 * main screen here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class CaptureActivityTest {

    /** zhangsan's main screen after his login. */
    static MainActivity main() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        // A token means the login has finished.
        StandIn.await(() -> UserSession.INSTANCE.getToken() != null);
        return main;
    }

    /**
     * CaptureActivity started with this intent, given a camera photo of this text's QR code; the MomentsActivity it opens.
     * Where zxing finds no code in the photo (a few codes in a hundred, however large), the user scans again with the
     * phone turned a quarter.
     */
    static MomentsActivity scan(Intent start, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Activity capture = null;
        // Up to four tries, with 0 to 3 quarter turns; the loop stops as soon as a capture
        // activity is finishing after decoding.
        for (int turns = 0; turns < 4 && (capture == null || !capture.isFinishing()); turns++) {
            capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
            Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    // Each turn maps (u, v) to (v, 299 - u): with one turn, pixel (10, 0) takes
                    // module (0, 289), a quarter turn of the code.
                    int u = x, v = y;
                    for (int t = 0; t < turns; t++) {
                        int w = u;
                        u = v;
                        v = 299 - w;
                    }
                    photo.setPixel(x, y, matrix.get(u, v) ? Color.BLACK : Color.WHITE);
                }
            }
            // The photo comes back in the data extra, as the camera's result for
            // ACTION_IMAGE_CAPTURE.
            shadowOf(capture).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                    new Intent().putExtra("data", photo));
        }
        return Robolectric.buildActivity(MomentsActivity.class, StandIn.nextStarted(MomentsActivity.class)).setup().get();
    }

    @Test
    public void aScannedWebAddressOpensInMomentsActivity() throws Exception {
        MainActivity main = main();
        FrontSetFragment frontSet = new FrontSetFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frontSet).commitNow();
        frontSet.getView().findViewById(R.id.qrcode_scan).performClick();
        String page = StandIn.server().baseUrl() + "remote/news/detail?id=1";
        MomentsActivity moments = scan(StandIn.nextStarted(CaptureActivity.class), page);
        assertEquals(page, shadowOf((WebView) moments.findViewById(R.id.webview)).getLastLoadedUrl());
        // The page must be shown along with its more-options button.
        assertTrue(moments.findViewById(R.id.webview).isShown() && moments.findViewById(R.id.moreoptions).isShown());
    }

    /**
     * The scan of the conversation list (RecentChatFragment, whose intent says work=yes): a registration code gets a
     * certificate from the CA for a key made on the device, a QR login code is signed with that key and the CA accepts it;
     * a login code that the CA did not issue is refused.
     */
    @Test
    public void aQrLoginCodeIsSignedWithTheKeyOfTheCertificateTheCaIssued() throws Exception {
        // Port 0 lets the CA take any free port; its host is then handed to the app through
        // hbzy.ca.host.
        CAServer ca = CAServer.start(0);
        System.setProperty("hbzy.ca.host", ca.host());
        MainActivity main = main();
        // All the scans below run with this fixed device id.
        shadowOf(main.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        Intent work = new Intent(main, CaptureActivity.class).putExtra("work", "yes");
        // Scanning a registration code gets the certificate; login scans after it are signed with
        // that certificate's key.
        scan(work, ca.registrationCode("zhangsan"));
        StandIn.await(() -> "注册成功！".equals(ShadowToast.getTextOfLatestToast()));
        String code = ca.loginCode();
        scan(work, code);
        StandIn.await(() -> "扫码登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second field of a login code, split on |, names the login; the CA reports who signed
        // it.
        assertEquals("zhangsan", ca.loginOf(code.split("\\|")[1]));
        // Same form as a login code, but the CA never issued it.
        scan(work, "hbzy|5eed|" + System.currentTimeMillis());
        StandIn.await(() -> "扫码登录失败，请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
    }
}
