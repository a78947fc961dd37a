/*
 * Runs one image upload at a time for the upload screen and reports its start, progress and result
 * back to the activity. Each entry point checks and sets the uploading flag, tells the activity
 * the upload started, then hands the transfer to a background task. The network callbacks parse
 * the reply, pass it to the activity (null on failure) and clear the flag so the next upload can
 * begin. File-path images and Base64 images share the one flag, so an upload of either kind blocks
 * the other while it is in flight.
 */
package com.zaltavio.hbzy.visit.ui;

import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.ixvolio.mkdc.cordova.plugin.UploadBase64ImagesRequestParams;
import com.zaltavio.hbzy.visit.model.OperateImagesResult;
import com.zaltavio.hbzy.visit.model.VisitImageApi;

import java.util.List;

import okhttp3.Call;
import timber.log.Timber;

public class ImageUploadPresenter {
    private final VisitUploadImagesActivity activity;

    /**
     * True from the moment an upload is accepted until its success or failure callback runs; a
     * second call in that window is logged and dropped, not queued.
     */
    private boolean uploading = false;

    public ImageUploadPresenter(VisitUploadImagesActivity activity) {
        this.activity = activity;
    }

    public void uploadImages(final String inquiryId, final String imageCategory, final List<String> images) {

        if (uploading) {
            Timber.d("uploading in progress");
            return;
        }

        // Set before the background task is queued, so a quick second tap already sees the flag.
        uploading = true;
        activity.onUploadStarted();

        AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object ignore) {
                return runTask((Integer) ignore);
            }
            Object runTask(Integer ignore) {
                sendImages(inquiryId, imageCategory, images);
                return null;
            }
        });
    }

    private void sendImages(final String inquiryId, final String imageCategory, final List<String> images) {
        VisitImageApi.uploadImages(inquiryId, imageCategory, images, new HttpUtils.TransferCallback() {
            @Override
            public void onSuccess(int code, String result) {
                OperateImagesResult imagesResult = OperateImagesResult.parseJson(result);

                // The result is reported before the flag is cleared, so a new upload requested
                // from inside onUploadResult would still be dropped.
                activity.onUploadResult(imagesResult);
                uploading = false;
            }

            @Override
            public void onFailure(int code, Call call, Exception e) {
                // Failure reaches the activity only as a null result; the status code and
                // exception are not passed on.
                activity.onUploadResult(null);
                uploading = false;
            }

            @Override
            public void onProgress(int fileIndex, long progress, int percentageFinished) {
                // Only the byte progress and the percentage are forwarded; the file index is
                // dropped.
                activity.onUploadProgress(progress, percentageFinished);
            }
        });
    }

    /**
     * Same flow as uploadImages, but the request is described by a params object instead of an
     * inquiry id and a category.
     */
    public void uploadBase64Images(final UploadBase64ImagesRequestParams params, final List<String> images) {

        if (uploading) {
            Timber.d("uploading in progress");
            return;
        }

        uploading = true;
        activity.onUploadStarted();

        AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object ignore) {
                return runTask((Integer) ignore);
            }
            Object runTask(Integer ignore) {
                sendBase64Images(params, images);
                return null;
            }
        });
    }

    private void sendBase64Images(final UploadBase64ImagesRequestParams params, final List<String> images) {
        VisitImageApi.uploadBase64Images(params, images, new HttpUtils.TransferCallback() {
            @Override
            public void onSuccess(int code, String result) {
                OperateImagesResult imagesResult = OperateImagesResult.parseJson(result);

                activity.onUploadResult(imagesResult);
                uploading = false;
            }

            @Override
            public void onFailure(int code, Call call, Exception e) {
                activity.onUploadResult(null);
                uploading = false;
            }

            @Override
            public void onProgress(int fileIndex, long progress, int percentageFinished) {
                activity.onUploadProgress(progress, percentageFinished);
            }
        });
    }
}
