package com.zaltavio.hbzy.qrcodescan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zaltavio.hbzy.BasicActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.activity.MomentsActivity;

/**
 * 扫一扫：用相机拍下二维码，识别后显示其内容；不是为返回结果打开时，把内容交给 MomentsActivity
 */
public class CaptureActivity extends BasicActivity {
    private static final int REQUEST_CAPTURE = 1;

    private TextView resultView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, CaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        titleString = getString(R.string.qrcode_scan_title);
        super.onCreate(savedInstanceState);
        resultView = (TextView) findViewById(R.id.capture_result);
        // The camera is launched only on first creation. After the activity is recreated, the
        // photo still arrives through onActivityResult.
        if (savedInstanceState == null) {
            try {
                // With no output URI the camera returns only a small bitmap in the "data" extra,
                // which is what decode reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                resultView.setText(R.string.qrcode_no_camera);
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.qrcode_capture;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        Bitmap photo = (resultCode == RESULT_OK && data != null && data.getExtras() != null)
                ? (Bitmap) data.getExtras().get("data") : null;
        // A cancelled capture or a missing bitmap closes the page.
        if (photo == null) {
            finish();
            return;
        }
        // When no code is found, the page stays open showing the not-found message.
        String text = decode(photo);
        resultView.setText(text != null ? text : getString(R.string.qrcode_not_found));
        // When opened for a result, the text goes back under KEY_BARCODE instead of to
        // MomentsActivity.
        if (text != null && getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra(com.zaltavio.hbzy.utils.BarcodeScanner.KEY_BARCODE, text));
        } else if (text != null) {
            // 扫一扫：网址在页面中打开；注册二维码、扫码登录的二维码交给证书服务（caregister、work 由打开扫一扫的页面给出）
            MomentsActivity.launch(this, text, getIntent().getStringExtra("caregister"), getIntent().getStringExtra("work"),
                    MomentsActivity.FROM_SCAN);
            finish();
        }
    }

    /** 识别图片中的二维码，没有时为 null */
    static String decode(Bitmap photo) {
        // All ARGB pixels are copied into one array; a 160×120 bitmap takes 19,200 ints.
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
