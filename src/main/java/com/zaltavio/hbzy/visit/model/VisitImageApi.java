/*
 * Sends the current user's visit-image requests to the server. The two queries and the delete
 * block on HttpUtils.postForString and return the parsed result. The delete also removes local
 * files once the server confirms it. The two uploads post asynchronously and report through a
 * TransferCallback. Each method builds a request object, posts it under the jsonData parameter,
 * and returns null or reports onFailure with status 0 when the request fails isValid. After a
 * successful uploadImages, the images are written to the local cache and an UploadedImagesEvent
 * with the new items is posted on the default EventBus.
 */
package com.zaltavio.hbzy.visit.model;

import android.util.Log;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.HttpUtils;
import com.ixvolio.mkdc.cordova.plugin.UploadBase64ImagesRequestParams;
import com.zaltavio.base.security.AseUtils;
import com.zaltavio.hbzy.SmartFront;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.visit.ui.ImageEvents;
import com.zaltavio.hbzy.visit.ui.VisitImageItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import timber.log.Timber;

public abstract class VisitImageApi {
    /**
     * All endpoint URLs share this prefix. uploadImagesUrl is public and non-final, and onSuccess
     * checks it for "remote/retailers" to decide whether to decrypt.
     */
    private static final String baseUrl = AppConfig.getBaseUrl()+ "remote/retailers/HBZYSALE/";
    
    public static String uploadImagesUrl = baseUrl + "MIM_INQUIRY_VISIT_IMG_BATCH_UPDATE/QUERY";
    private static String imageTypesUrl = baseUrl + "MIM_INQUIRY_VISIT_IMGTYPE_LIST/QUERY";
    private static String imageListUrl = baseUrl + "MIM_INQUIRY_VISIT_IMG_LIST/QUERY";
    private static String deleteImagesUrl = baseUrl + "MIM_INQUIRY_VISIT_IMG_DELETE_NEW/QUERY";

    private static String getUserCode() {
        // Reads the logged-in user from the session; a null currentUser throws here, before any
        // request validation.
        return UserSession.currentUser.getUserCode();
    }

    /**
     * 查询首页各分类的图片
     */
    public static QueryImageResult queryHomepageImages(final String inquiryId) {
        HomepageRequest request = new HomepageRequest(getUserCode(), inquiryId);
        // An invalid request returns null without contacting the server.
        if (request.isValid()) {
            if (AppConfig.isDebug()) {
                Timber.i("url: " + imageTypesUrl);
                Timber.i("" +  GsonUtils.toJson(request));
            }

            String json = HttpUtils.postForString(imageTypesUrl, request.getParams());

            if (AppConfig.isDebug()) {
                Timber.i("getImagesOfHomepage: json:" + json);
            }
            if (json != null) {
                QueryImageResult result = QueryImageResult.parseJson(json);
                // The result is returned even when parsing yields null or the success check fails,
                // so callers can inspect it. Only successful results have their images annotated.
                if (result != null && result.isSuccessful()) {
                    List<ImageInfo> images = result.getImages();
                    if (images != null && images.size() > 0) {

                        for (ImageInfo image : images) {
                            // Homepage images are marked as having a detail page and stamped with
                            // the inquiry id passed in.
                            image.setHasDetail(true);
                            image.setInquiryId(inquiryId);
                            if (AppConfig.isDebug()) {
                                Timber.i("" + image);
                            }
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * 查询某个详情页面的图片
     * @param inquiryId 问询ID
     * @param categoryId 图片分类ID
     */
    public static QueryImageResult queryDetailImages(String inquiryId, final String categoryId) {
        DetailPageRequest request = new DetailPageRequest(getUserCode(), inquiryId, categoryId);
        if (request.isValid()) {
            if (AppConfig.isDebug()) {
                Log.e("6666", imageListUrl+"\n"+request.getParams().toString());
                Timber.i("url: " + imageListUrl);
                Timber.i("" + GsonUtils.toJson(request));
            }

            String json = HttpUtils.postForString(imageListUrl, request.getParams());

            if (AppConfig.isDebug()) {
                Timber.i("getImagesOfDetailPage: json:" + json);
            }
            if (json != null) {
                QueryImageResult result = QueryImageResult.parseJson(json);
                if (result != null && result.isSuccessful()) {
                    List<ImageInfo> images = result.getImages();
                    if (images != null && images.size() > 0) {
                        for (ImageInfo image : images) {
                            // Detail images are forced to the requested type and marked as having
                            // no further detail, unlike homepage entries.
                            image.IMG_TYPE = categoryId;
                            image.setHasDetail(false);
                            image.setInquiryId(inquiryId);
                            if (AppConfig.isDebug()) {
                                Timber.i("" + image);
                            }
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * 调用删除图片接口
     * @param cachedImageFiles 本地占存的临时文件
     */
    public static OperateImagesResult deleteImages(String inquiryId, List<String> imageIds, List<CachedImageFile> cachedImageFiles) {
        DeleteImagesRequest request = new DeleteImagesRequest(getUserCode(), imageIds);
        // isValid needs a user code and at least one id; inquiryId is accepted but not sent.
        if (request.isValid()) {
            if (AppConfig.isDebug()) {
                Timber.i("url: " + deleteImagesUrl);
                Timber.i("" + GsonUtils.toJson(request));
            }

            String json = HttpUtils.postForString(deleteImagesUrl, request.getParams());

            if (json != null) {
                OperateImagesResult result = OperateImagesResult.parseJson(json);
                if (result != null && result.isSuccessful()) {
                    // Local files are removed only after the server reports success, so a failed
                    // delete leaves them in place.
                    ImageCache.deleteCachedFiles(cachedImageFiles);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * 调用接口上传图片
     */
    public static void uploadBase64Images(UploadBase64ImagesRequestParams params, List<String> images, final HttpUtils.TransferCallback callback) {
        // Missing params, no images or invalid params report onFailure(0, null, null) at once, on
        // the calling thread, before any request is sent.
        if (params != null && images != null && !images.isEmpty() && params.isValid()) {
            // The adapter only forwards each event, guarding against a null callback.
            HttpUtils.TransferCallback callbackAdapter = new HttpUtils.TransferCallback() {
                @Override
                public void onProgress(int progress, long current, int total) {
                    if (callback != null) {
                        callback.onProgress(progress, current, total);
                    }
                }

                @Override
                public void onSuccess(int status, String responseJson) {
                    if (callback != null) {
                        callback.onSuccess(status, responseJson);
                    }
                }

                @Override
                public void onFailure(int status, Call call, Exception e) {
                    if (callback != null) {
                        callback.onFailure(status, call, e);
                    }
                }
            };
            // params turns the raw image strings into HTTP fields and supplies its own upload URL.
            Map<String, String> httpParams = params.buildParams(images);
            HttpUtils.postAsync(params.getUploadUrl(), httpParams, callbackAdapter);
        } else {
            if (callback != null) {
                callback.onFailure(0, null, null);
            }
        }
    }

    /**
     * 调用接口上传图片。上传的图片将转化成base64字符串形式
     */
    public static OperateImagesResult uploadImages(String inquiryId, String categoryId, List<String> imagePaths, final HttpUtils.TransferCallback callback) {
        // Each path is compressed and base64-encoded on the calling thread while the request is
        // built, before isValid runs.
        final UploadImagesRequest request = new UploadImagesRequest(getUserCode(), inquiryId, categoryId, convertToUploadingImages(imagePaths));
        if (request.isValid()) {
            Timber.i("uploadImages in progress");
            if (AppConfig.isDebug()) {
                Timber.i("url: " + uploadImagesUrl);
                Timber.i("" + GsonUtils.toJson(request));
            }

            HttpUtils.TransferCallback callbackAdapter = new HttpUtils.TransferCallback() {
                @Override
                public void onProgress(int progress, long current, int total) {
                    if (callback != null) {
                        callback.onProgress(progress, current, total);
                    }
                }

                @Override
                public void onSuccess(int status, String responseJson) {
                    if (responseJson != null) {
                        String originalResponse = responseJson;
                        // Responses from the retailers endpoint are decrypted with AseUtils before
                        // parsing; the caller's onSuccess still receives the raw responseJson.
                        if (uploadImagesUrl.contains("remote/retailers")) {
                            originalResponse = AseUtils.decrypt(responseJson);// 加密数据要先解密
                        }
                        OperateImagesResult result = OperateImagesResult.parseJson(originalResponse);
                        // Caching and the upload event happen before the caller's onSuccess, and
                        // only when the decrypted reply parses as successful.
                        if (result != null && result.isSuccessful()) {
                            notifyImagesUploaded(request);
                            Timber.i("upload images successfully");
                        }
                    } else {
                        Timber.e("upload images failed");
                    }

                    // Forwarded for any response, including a null body or a failed server status,
                    // so the caller must check the content itself.
                    if (callback != null) {
                        callback.onSuccess(status, responseJson);
                    }
                }

                @Override
                public void onFailure(int status, Call call, Exception e) {
                    if (callback != null) {
                        callback.onFailure(status, call, e);
                    }
                }
            };

            // Posts asynchronously; request is final so the callback can read its images once the
            // reply arrives.
            HttpUtils.postAsync(uploadImagesUrl, request.getParams(), callbackAdapter);
        } else {
            Timber.i("request is invalid. " + request);
            if (callback != null) {
                callback.onFailure(0, null, null);
            }
        }
        // Always returns null; the outcome arrives only through the callback and the event.
        return null;
    }

    private static void notifyImagesUploaded(UploadImagesRequest request) {
        List<UploadImagesRequest.UploadingImageInfo> uploadingImages = request.getUploadingImages();
        List<VisitImageItem> imageItems = new ArrayList<>(request.getUploadingImageCount());
        // The request passed isValid, so this list is non-null and non-empty here.
        for (UploadImagesRequest.UploadingImageInfo uploadImage : uploadingImages) {
            ImageInfo image = new ImageInfo();
            image.IMG = uploadImage.IMG;
            image.IMG_ID = uploadImage.ID;
            // The uploaded UUID becomes both IMG_ID and CONTENTID, so isPlaceHolder is false and
            // getImageId returns that id.
            image.CONTENTID = uploadImage.ID;
            image.IMG_TYPE = request.IMG_TYPE;
            // Writes the data URL's bytes to CACHE_DIR/IMG_TYPE/<md5 of IMG>; a false return is
            // ignored and the item is still added.
            image.cacheImageToFile();
            VisitImageItem imageItem = new VisitImageItem(SmartFront.context, image);
            imageItems.add(imageItem);
        }
        // Subscribers receive one item per uploaded image, in request order.
        EventBus.getDefault().post(new ImageEvents.UploadedImagesEvent(imageItems));
    }


    public static List<UploadImagesRequest.UploadingImageInfo> convertToUploadingImages(List<String> imagePaths) {
        // Null or empty input, or a list where no entry could be built, returns null, which makes
        // the upload request invalid.
        if (imagePaths != null && !imagePaths.isEmpty()) {
            List<UploadImagesRequest.UploadingImageInfo> result = new ArrayList<>(imagePaths.size());
            for (String imagePath : imagePaths) {
                UploadImagesRequest.UploadingImageInfo uploadingImage = ImageCache.createUploadingImage(imagePath);
                // Entries that come back null are logged and dropped, so the result can be shorter
                // than the input.
                if (uploadingImage != null) {
                    Timber.i(uploadingImage.toString());
                    result.add(uploadingImage);
                } else {
                    Timber.e("convert the image to UploadingImageInfo failed. imagePath=" + imagePath);
                }
            }
            if (!result.isEmpty()) {
                return result;
            }
        }
        return null;
    }
}
