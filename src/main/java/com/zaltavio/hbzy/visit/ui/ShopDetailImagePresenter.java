/*
 * Loads the images of one inquiry category for the shop detail screen, and deletes a chosen set of
 * them. Both actions call the image API on a background thread and handle the reply on the UI
 * thread, where a null or unsuccessful result goes to the activity's failure callback. When the
 * category is editable, loading appends a placeholder entry after the real images. A successful
 * delete also posts the removed items on the default EventBus.
 */
package com.zaltavio.hbzy.visit.ui;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.visit.model.CachedImageFile;
import com.zaltavio.hbzy.visit.model.ImageInfo;
import com.zaltavio.hbzy.visit.model.OperateImagesResult;
import com.zaltavio.hbzy.visit.model.QueryImageResult;
import com.zaltavio.hbzy.visit.model.VisitImageApi;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShopDetailImagePresenter {
    private final VisitShopDetailActivity activity;

    public ShopDetailImagePresenter(VisitShopDetailActivity activity) {
        this.activity = activity;
    }

    public void loadImages(final ImageInfo imageInfo) {
        activity.showLoading();
        AsyncTasks.runInBackgroundThenUi(imageInfo, new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object in) {
                return queryImages((ImageInfo) in);
            }

            QueryImageResult queryImages(ImageInfo imageInfo) {
                return VisitImageApi.queryDetailImages(imageInfo.getInquiryId(), imageInfo.getCategoryId());
            }
        }, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object result) {
                handleResult((QueryImageResult) result);
            }

            void handleResult(final QueryImageResult result) {
                // A null result means the background query produced nothing, so it is handled the
                // same way as a failed reply.
                if (result == null || !result.isSuccessful()) {
                    activity.onFetchDataFailed();
                    return;
                }

                List<ImageInfo> images = result.getImages();
                // A missing image list is treated as empty, so the placeholder can still be added
                // and the grid still shown.
                if (images == null) images = new ArrayList<>();

                if (result.isEditable()) {
                    // The trailing placeholder is built from the inquiry and category alone, with
                    // no image; for example, three returned images on an editable category yield
                    // four entries, and the last one is the add slot.
                    images.add(new ImageInfo(imageInfo.getInquiryId(), imageInfo.getCategoryId()));
                }

                activity.onDataReady(images, result.isEditable());
            }
        });
    }

    /**
     * Deletes the given items on the server; this method does not change the set, and the same
     * items are posted in the event after success.
     */
    public void submitImages(final String inquiryId, final Set<VisitImageItem> items) {

        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object ignore) {
                return operate(inquiryId, items);
            }

            OperateImagesResult operate(String inquiryId, Set<VisitImageItem> items) {
                // The image ids and the cached-file descriptors are both built by walking the same
                // set, one entry per item.
                return VisitImageApi.deleteImages(inquiryId ,getImageIds(items), buildImageParams(items));
            }
        }, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object result) {
                handleResult((OperateImagesResult) result);
            }

            void handleResult(final OperateImagesResult result) {

                if (result == null || !result.isSuccessful()) {
                    activity.onDeleteImagesFailed();
                    return;
                }
                activity.onDeleteImagesSuccess();

                // 通知其它页面，删除数据
                EventBus.getDefault().post(new ImageEvents.DeletedImagesEvent(items));
            }
        });
    }

    /**
     * Collects each item's image id in the set's iteration order; an empty set yields an empty
     * list.
     */
    private List<String> getImageIds(Set<VisitImageItem> items) {
        List<String> ids = new ArrayList<>(items.size());

        Iterator<VisitImageItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ids.add(iterator.next().getImageId());
        }

        return ids;
    }
    /**
     * Builds one CachedImageFile per item from its category id, image id and MD5; for an item
     * without image info these fall back to "1", an empty id and null.
     */
    private List<CachedImageFile> buildImageParams(Set<VisitImageItem> items) {
        List<CachedImageFile> imageFiles = new ArrayList<>(items.size());

        Iterator<VisitImageItem> iterator = items.iterator();
        VisitImageItem visitImageItem = null;
        while (iterator.hasNext()) {
            visitImageItem = iterator.next();
            imageFiles.add(new CachedImageFile(visitImageItem.getCategoryId(), visitImageItem.getImageId(), visitImageItem.getMd5()));
        }

        return imageFiles;
    }
}
