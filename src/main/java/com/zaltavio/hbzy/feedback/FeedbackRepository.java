/*
 * Performs the feedback network calls and prepares images for upload. Each request URL is built
 * from the base URL, an endpoint name and the current user's emp code, and most POST bodies carry
 * that code and the user's token from commonParams. Fetch methods store the raw JSON in
 * VersionEntry under a fixed or per-document key, and the cached methods parse that stored text
 * back. A cached value therefore exists only after some fetch got a non-null reply. Uploads go
 * through HttpUtils.uploadFiles with a TransferCallback supplied by the caller.
 */
package com.zaltavio.hbzy.feedback;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.util.AppUtils2;
import com.ixmelor.android.util.ImageUtils2;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.version.VersionEntry;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public final class FeedbackRepository {

    /**
     * FeedbackPresenter writes compressed images into this folder and empties it after each
     * upload.
     */
    public static final String cacheDir = AppUtils2.getDataDir() + File.separator + "feedback_caches" + File.separator;
    private static FeedbackRepository instance;
    private static final String documentBaseUrl = AppConfig.getBaseUrl() + "remote/document/";

    private FeedbackRepository() {

    }

    /**
     * The instance is created lazily on the first call and shared by every later caller.
     */
    public static FeedbackRepository getInstance() {
        if (instance == null) {
            instance = new FeedbackRepository();
        }
        return instance;
    }

    /**
     * Returns the path of a JPEG copy in cacheDir, scaled toward about 2 MB of pixel data and
     * named after the source file with ".jpeg" appended. It returns null when an argument is null,
     * the source file is missing or the folder can't be made. It also returns null when any
     * Throwable is raised while decoding, scaling or saving.
     */
    public static String compressImage(String imagePath, String cacheDir) {
        if (imagePath != null && cacheDir != null) {
            if (FileUtils.isFileExists(imagePath) && FileUtils.createOrExistsDir(cacheDir)) {
                try {
                    Bitmap bitmap = ImageUtils.getBitmap(imagePath);
                    int byteCount = bitmap.getByteCount();
                    // scale so the result holds about 2 MB of pixel data
                    double scaleRatio = 2.0 * 1024 * 1024 / byteCount;
                    // Pixel count grows with the square of the side factor, so the square root is
                    // applied to each side. Example: a 3000x1000 bitmap at 4 bytes per pixel holds
                    // 12,000,000 bytes. 2,097,152 / 12,000,000 is about 0.175, and its square root
                    // of about 0.418 gives roughly 1254x418. A bitmap under 2 MB gets a factor
                    // above 1 and is enlarged.
                    float scale = (float) Math.sqrt(scaleRatio);
                    // The true flag lets the source bitmap be recycled once it has been scaled.
                    Bitmap compressed = ImageUtils.compressByScale(bitmap, scale, scale, true);
                    String fileName = FileUtils.getFileName(imagePath) + ".jpeg";
                    imagePath = ImageUtils2.saveBitmapAsJpeg(compressed, cacheDir, fileName);
                    if (AppConfig.isDebug()) {
                        Timber.d(imagePath + " size:" + FileUtils.getSize(imagePath));
                    }
                    return imagePath;
                } catch (Throwable e) {
                    Timber.e(e);
                }
            }
        }
        return null;
    }

    /**
     * Every URL builder and commonParams reads UserSession.currentUser, so it must be set before
     * any request is made.
     */
    private String feedbackInfoUrl() {
        return documentBaseUrl + "getFeedback/" + UserSession.currentUser.getEmpCode();
    }

    private String feedbackListUrl() {
        String formatId = "0b0003e880108629";
        return documentBaseUrl + "getList/" + UserSession.currentUser.getEmpCode() + "/" + formatId;
    }

    private String feedbackDetailUrl() {
        String formatId = "0b0003e880108629";
        return documentBaseUrl + "detail/" + UserSession.currentUser.getEmpCode() + "/" + formatId;
    }

    private String saveFeedbackUrl() {
        return documentBaseUrl + "saveFeedbackPictureAndOpinion/" + UserSession.currentUser.getEmpCode();
    }

    /**
     * A fresh map is built on each call, so callers may add their own keys to it.
     */
    private HashMap<String, String> commonParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("empCode", UserSession.currentUser.getEmpCode());
        map.put("token", UserSession.currentUser.getToken());
        return map;
    }

    public FeedbackBeans.FeedbackInfoBean fetchFeedbackInfo() {
        // Only a non-null reply replaces the cached copy, but the reply is handed to parseJson
        // whether it is null or not.
        String json = HttpUtils.postForString(feedbackInfoUrl(), commonParams());
        if (json != null) {
            VersionEntry.put("feedbackINFO", json);
        }
        return FeedbackBeans.FeedbackInfoBean.parseJson(json);
    }

    public FeedbackBeans.FeedbackInfoBean cachedInfo() {
        return FeedbackBeans.FeedbackInfoBean.parseJson(VersionEntry.getValue("feedbackINFO"));
    }

    public FeedbackBeans.FeedbackDocListBean cachedDocList() {
        return FeedbackBeans.FeedbackDocListBean.parseJson(VersionEntry.getValue("feedbackINFOLIST"));
    }

    /**
     * Convenience for paging with no keyword and 20 entries per page.
     */
    public FeedbackBeans.FeedbackDocListBean fetchDocPage(int pageNo, boolean shouldCache) {
        return fetchDocList("", 20, pageNo, shouldCache);
    }

    public FeedbackBeans.FeedbackDocListBean fetchDocList(String keyword, int pageSize, int pageNo, boolean shouldCache) {
        HashMap<String, String> params = commonParams();
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("keyword", keyword);
        String json = HttpUtils.postForString(feedbackListUrl(), params);
        // Caching is left to the caller, so only the pages it chooses overwrite the single cached
        // list.
        if (json != null && shouldCache) {
            VersionEntry.put("feedbackINFOLIST", json);
        }
        return FeedbackBeans.FeedbackDocListBean.parseJson(json);
    }

    /**
     * Each document id gets its own cache entry.
     */
    public String detailCacheKey(String docId) {
        return "feedback_detail_" + docId;
    }

    public FeedbackBeans.FeedbackDetailBean cachedDetail(String docId) {
        return FeedbackBeans.FeedbackDetailBean.parseJson(VersionEntry.getValue(detailCacheKey(docId)));
    }

    public FeedbackBeans.FeedbackDetailBean fetchDetail(String docId) {
        HashMap<String, String> params = commonParams();
        params.put("docId", docId);
        String json = HttpUtils.postForString(feedbackDetailUrl(), params);
        if (json != null) {
            VersionEntry.put(detailCacheKey(docId), json);
        }
        return FeedbackBeans.FeedbackDetailBean.parseJson(json);
    }

    public void uploadFeedback(String content,
                               List<String> attachments,
                               HttpUtils.TransferCallback callback) {

        String url = saveFeedbackUrl();
        // Carries the same empCode and token as commonParams, plus the text under contents.
        HashMap<String, String> params = new HashMap<>();
        params.put("empCode", UserSession.currentUser.getEmpCode());
        params.put("token", UserSession.currentUser.getToken());
        params.put("contents", content);
        // Attachments are sent under the field name attaList, and the callback receives progress,
        // success or failure.
        HttpUtils.uploadFiles(url, params, "attaList", attachments, callback);
    }
}
