/*
 * Runs a timed camera capture loop for face matching and returns the match data to the activity
 * that started it. Once the surface reports a size, openCamera opens the camera, starts the
 * preview and posts countdownRunnable. The runnable ticks the on-screen count once a second and
 * then takes a picture. The activity's own onPictureTaken receives the JPEG bytes, rotates them,
 * writes them to external storage and passes the file to recognizePhoto. recognizePhoto compresses
 * the file and matches it in the background through CheckManager; success finishes with RESULT_OK,
 * and failure starts another countdown. Pause, back and cancel all stop the countdown and release
 * the camera.
 */
package com.zaltavio.hbzy.Check;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.utils.OperationDataResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaputerTest extends AppCompatActivity implements Camera.PictureCallback, SurfaceHolder.Callback, View.OnClickListener {


    private static final String TAG = CaputerTest.class.getSimpleName();
    private SurfaceView surfaceView;
    private ImageView startImage;
    private TextView countDownText;
    private TextView cancelText;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Handler handler = new Handler();
    /**
     * Ticks left before the next shot. It is reset to 3 after each picture, so every retry counts
     * 3, 2, 1 again.
     */
    private int countdown = 3;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; openCamera does nothing until it is
     * true, because the preview needs a live surface to draw on.
     */
    private boolean surfaceReady = false;

    /**
     * True while a countdown is queued or running on handler. Every place that posts
     * countdownRunnable checks it first, so a second tap or a retry does not queue a countdown
     * beside one already running.
     */
    private boolean capturing = false;
    private TextView statusText;

    /**
     * Shown when the screen opens and again while a shot is being processed.
     */
    private String recognizingText = "正在脸识别中···";

    /**
     * Shown during each countdown tick. After every match attempt it is replaced by the message
     * from the result, so a new countdown keeps showing the last reply.
     */
    private String statusMessage = "正在脸识别中···";


    /**
     * A null activity is ignored. The caller reads the image id from the returned intent with
     * getImageId.
     */
    public static void start(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, CaputerTest.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.caputerimage);
        initViews();
        initListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capturing = false;
        // The pending tick is removed before the camera is released, so a queued run cannot reach
        // takePicture after release has set camera to null.
        handler.removeCallbacks(countdownRunnable);
        releaseCamera();
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.sView);
        startImage = (ImageView) findViewById(R.id.start);
        countDownText = (TextView) findViewById(R.id.count_down);
        cancelText = (TextView) findViewById(R.id.cancle);
        statusText = (TextView) findViewById(R.id.showtest);
        statusText.setText(recognizingText);
    }

    private void initListeners() {
        surfaceHolder = surfaceView.getHolder();
        // The surface callbacks drive everything that follows; onCreate opens no camera itself.
        surfaceHolder.addCallback(this);
        cancelText.setOnClickListener(this);
        startImage.setOnClickListener(this);
    }

    // Counts down once per second, then takes a picture
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: with countdown at 3, the runnable shows 3, 2 and 1 one second apart. On the
            // fourth run countdown is 0, so it shoots about three seconds after the first tick.
            if (countdown > 0) {
                statusText.setText(statusMessage);
                countDownText.setText("" + countdown);
                countdown--;
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                // Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg
                statusText.setText(recognizingText);
                countDownText.setText("");
                // The activity itself is the JPEG callback and the raw callback is null, so the
                // image arrives in the onPictureTaken method of this class. capturing is cleared
                // here so that a failed match can post the next countdown.
                camera.takePicture(shutterCallback, null, CaputerTest.this);
                capturing = false;
                countdown = 3;
            }
        }
    };


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surfaceChanged can fire more than once; the null check in openCamera turns repeat calls
        // into no-ops.
        openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }


    private void openCamera() {
        if (camera == null && surfaceReady) {
            // Opens camera id 1 and configures it only when no camera is held and the surface
            // exists.
            camera = Camera.open(1);
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> suppotedSizes = parameters.getSupportedPreviewSizes();
            int previewWidth = 0, previewHeight = 0;

            // Takes the first listed size whose width and height are non-negative. The same size
            // is used for the picture, so the captured frame matches the preview.
            if (suppotedSizes.size() > 1) {
                for (Camera.Size size : suppotedSizes) {
                    if (size.width >= 0 && size.height >= 0) {
                        previewWidth = size.width;
                        previewHeight = size.height;
                        break;
                    }
                }
            }
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPictureSize(previewWidth, previewHeight);
            List<String> focusModes = parameters.getSupportedFocusModes();

            // Focus is chosen in this order: continuous picture (API 14 and later), then
            // continuous video, then auto. If none is supported, the camera's default focus mode
            // stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                // Autofocus mode
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                // video
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                // auto
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            parameters.setPreviewFrameRate(20);
            // This rotates only the on-screen preview by 90 degrees, not the captured data. That
            // is why onPictureTaken rotates the bitmap by the same angle.
            camera.setDisplayOrientation(90);
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
            }
            camera.startPreview();

            // The first opening starts the countdown on its own. onPause clears capturing, so a
            // reopen after pause starts it again.
            if (!capturing) {
                capturing = true;
                handler.post(countdownRunnable);
            }
        }
    }

    private void releaseCamera() {
        // 释放摄像头资源
        if (camera != null) {
            try {
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                camera.release();
                // Nulling the field lets openCamera open a fresh instance the next time the
                // surface changes.
                camera = null;
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    /**
     * An empty or null path does nothing: no countdown is posted and capturing stays false, so the
     * loop waits for the start button.
     */
    private void recognizePhoto(final String path) {
        if (!StringUtils.isEmptyOrNull(path)) {

            final String compressedPath = CheckManager.INSTANCE.compressPicture(path);

            // The 0 given here arrives as param in runInBackground; matchResult does not use it.
            AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask() {
                @Override
                public Object runInBackground(Object param) throws JSONException {

                    Integer userId = (Integer) param;
                    return matchResult(userId);
                }

                public OperationDataResult matchResult(Integer param) throws JSONException {
                    OperationDataResult result = CheckManager.INSTANCE.matchFace(UserSession.CurrentUser.getCurrent(), compressedPath, true);
                    return result;
                }
            }, new AsyncTasks.UiCallback() {
                @Override
                public void runOnUiThread(Object param) {
                    OperationDataResult result = (OperationDataResult) param;
                    onMatchResult(result);
                }

                public void onMatchResult(OperationDataResult result) {
                    // Both the compressed copy and the original photo are deleted whatever the
                    // result, so each attempt removes its own files.
                    File file = new File(compressedPath);
                    if (file.exists()) {
                        file.delete();
                    }

                    File file2 = new File(path);
                    if (file2.exists()) {
                        file2.delete();
                    }


                    if (result != null) {
                        statusMessage = result.getMessage();
                        statusText.setText(statusMessage);
                    }
                    // On success the camera is released before finishing, and the data object goes
                    // back as a string under "data" for getImageId to parse. On failure or a null
                    // result, a retry starts only while the camera is still held, so a reply that
                    // arrives after onPause does not restart the loop.
                    if (result != null && result.isSuccess()) {
                        releaseCamera();
                        Intent intent = CaputerTest.this.getIntent();
                        intent.putExtra("data", (result.getData().toString()));
                        CaputerTest.this.setResult(RESULT_OK, intent);
                        CaputerTest.this.finish();
                    } else {
                        if (!capturing && camera != null) {
                            capturing = true;
                            handler.post(countdownRunnable);
                        }
                    }
                }

            });
        }

    }

    @Override
    public void onClick(View v) {
        // A tap on start begins a countdown if none is queued and returns. A tap on cancel breaks
        // out to the shared teardown below. Any other view returns without doing anything.
        switch (v.getId()) {
            case R.id.start:
                if (!capturing) {
                    capturing = true;
                    handler.post(countdownRunnable);
                }
                return;
            case R.id.cancle:

                break;

            default:
                return;

        }
        // Same teardown as onPause and the back key: the flag is cleared, the queued tick is
        // removed and the camera is released before finishing.
        capturing = false;
        handler.removeCallbacks(countdownRunnable);
        releaseCamera();
        finish();


    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            String filepath = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + ".jpg";

            try {

                FileOutputStream fos = new FileOutputStream(new File(filepath));

                //获得图片
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 照相重新开始浏览，进入下次循环读取刷新
            CaputerTest.this.camera.startPreview();
            recognizePhoto(filepath);
        }
    };

    /**
     * Decodes the JPEG, rotates it by 90 degrees to match the preview orientation set in
     * openCamera, and writes it out with compress.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        // The name is the current time in milliseconds, so each shot gets its own file. The path
        // ends in .jpg while compress below writes PNG data; PNG ignores the quality value of 100.
        String filepath = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + ".jpg";
        try {

            FileOutputStream fos = new FileOutputStream(new File(filepath));

            //获得图片
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            // Example: a 640x480 frame comes out as a 480x640 bitmap after the 90 degree rotation.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 照相重新开始浏览，进入下次循环读取刷新
        this.camera.startPreview();
        // The preview stops after a capture and is restarted just above, so the screen stays live
        // while the match and the next countdown run.
        recognizePhoto(filepath);

    }

    /**
     * Reads "img_id" from the JSON string in the "data" extra. A null intent returns an empty
     * string; so does a missing key, and so does malformed JSON, after its stack trace is printed.
     */
    public static String getImageId(Intent data) {

        if (data != null) {
            String jsonStr = data.getStringExtra("data");
            String imgId = "";
            try {
                imgId = new JSONObject(jsonStr).optString("img_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return imgId;
        }
        return "";
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back performs the same teardown as cancel and consumes the key; all other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            capturing = false;

            handler.removeCallbacks(countdownRunnable);
            releaseCamera();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
