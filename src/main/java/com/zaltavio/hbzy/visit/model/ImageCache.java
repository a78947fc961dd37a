/*
 * Static helpers that shrink a picture file to roughly 2MB of decoded pixels, encode it as JPEG at
 * quality 80, and turn it into base64 or a data URL for upload. They also decode base64 back to
 * bytes, write server images into a per-type cache folder and delete cached files.
 * compressToBase64 feeds toDataUrl, which feeds createUploadingImage. All members are static.
 */
package com.zaltavio.hbzy.visit.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.util.AppUtils2;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.visit.ui.VisitImageItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public abstract class ImageCache {

    // 上传的图片最大允许值，单张图最大空间不超过2MB
    private static final long MAX_IMAGE_SIZE_BYTES = 2 * 1024 * 1024;// 2MB
    /**
     * Cache root under the app data directory; ImageInfo and CachedImageFile add the image type as
     * a subfolder.
     */
    public static final String CACHE_DIR = AppUtils2.getDataDir() + File.separator + "visit_caches" + File.separator;

    /**
     * 压缩图片并编码成 base64 字符串
     */
    public static String compressToBase64(String imagePath) {
        // A missing file gives null, which toDataUrl passes on unchanged.
        if (!FileUtils.isFileExists(imagePath)) {
            return null;
        }
        try {
            Bitmap originBitmap = ImageUtils.getBitmap(imagePath);
            long originImageSize = originBitmap.getByteCount();
            // The scale factor is the square root of the byte ratio, because scaling width and
            // height by f scales pixel bytes by f squared. Example: a 4000x3000 bitmap at 4 bytes
            // per pixel is 48,000,000 bytes; ratio = 2,097,152/48,000,000 ≈ 0.0437 and f ≈ 0.209,
            // giving about 836x627, or 2,096,688 bytes.
            double ratio = ((double)MAX_IMAGE_SIZE_BYTES) / originImageSize;
            float imageFraction = (float) Math.sqrt(ratio);
            Bitmap compressedBitmap = ImageUtils.compressByScale(originBitmap, imageFraction, imageFraction, true);
            if (AppConfig.isDebug()) {
                logCompression(originBitmap, compressedBitmap);
            }
            // compressToJpeg recycles compressedBitmap, so it must not be touched after this call.
            byte[] bytes = compressToJpeg(compressedBitmap);
            String base64String = EncodeUtils.base64Encode2String(bytes);
            return base64String;
        } catch (Throwable e) {
            Timber.e(e);
        }
        return null;
    }

    private static void logCompression(Bitmap originBitmap, Bitmap compressedBitmap) {
        int originSize = originBitmap.getByteCount();
        int compressedSize = compressedBitmap.getByteCount();
        // Percent is compressed over original times 100; 48,000,000 down to 2,096,688 bytes logs
        // about 4.37%.
        String message = "original size: " + originSize + " compressed size:" + compressedSize
                + " percent=" + compressedSize * 1.0f / originSize * 100 + "%";
        Timber.i(message);
    }

    /**
     * 将图片的 base64 字符串转化为字节数组
     */
    public static byte[] decodeBase64(String content) {
        // Expects bare base64 with no data-URL prefix; ImageInfo.getImageByteArray strips the
        // prefix before calling.
        if (content != null) {
            byte[] bytes = EncodeUtils.base64Decode(content);
            return bytes;
        }
        return null;
    }

    /**
     * 使用图片创建出一个上传用的图片对象(UploadingImageInfo)
     */
    public static UploadImagesRequest.UploadingImageInfo createUploadingImage(String imagePath) {
        String imageContent = toDataUrl(imagePath);
        // A fresh random UUID per call; after a successful upload it becomes IMG_ID and CONTENTID
        // of the cached copy.
        String imageId = UUID.randomUUID().toString();
        UploadImagesRequest.UploadingImageInfo uploadingImage =
                new UploadImagesRequest.UploadingImageInfo(imageId, imageContent);
        return uploadingImage;
    }

    /**
     * 将图片文件转换成base64字符串(dataURL)形式
     */
    public static String toDataUrl(String imagePath) {
        String base64 = compressToBase64(imagePath);
        if (base64 == null) {
            return null;
        }
        // Gives "data:image/jpeg;base64,<data>"; ImageInfo.getImageByteArray later splits on
        // ";base64," to recover the bytes.
        String dataUrl = String.format("data:%s;base64,%s", "image/jpeg", base64);
        return dataUrl;
    }

    private static byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 80. The bitmap is recycled right away to free its pixel memory before
        // the bytes are returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        bitmap.recycle();
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            Timber.e(e);
        }
        return bytes;
    }

    public static List<VisitImageItem> toImageItems(Context context, List<ImageInfo> imageInfoList) {
        // A null or empty list gives null rather than an empty list; otherwise there is one
        // VisitImageItem per ImageInfo, in order.
        if (imageInfoList != null && !imageInfoList.isEmpty()) {
            ArrayList<VisitImageItem> imageItems = new ArrayList<>(imageInfoList.size());
            for (ImageInfo imageInfo : imageInfoList) {
                VisitImageItem item = new VisitImageItem(context, imageInfo);
                imageItems.add(item);
            }
            return imageItems;
        }
        return null;
    }

    public static boolean saveToCache(ImageInfo imageInfo) {
        if (imageInfo != null && imageInfo.hasImage()) {
            // Only the cache root is ensured here; the target file sits one level deeper, in the
            // image type's folder.
            boolean dirCreated = FileUtils.createOrExistsDir(CACHE_DIR);
            if (dirCreated) {
                try {
                    // Null when IMG lacks the ";base64," marker, which makes this return false.
                    // The file is named after the MD5 of the full IMG string.
                    byte[] imageData = imageInfo.getImageByteArray();
                    if (imageData != null) {
                        return FileUtils2.writeBytes(new File(imageInfo.getImagePath()), imageData);
                    }
                } catch (Throwable t) {
                    // Write errors are swallowed; the stack trace is printed only in debug builds,
                    // and the method returns false.
                    if (AppConfig.isDebug()) {
                        t.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    public static void deleteCachedFiles(List<CachedImageFile> cachedFiles) {
        // A null or empty list does nothing; each entry deletes its own file.
        if (cachedFiles != null && !cachedFiles.isEmpty()) {
            for (CachedImageFile cachedFile : cachedFiles) {
                cachedFile.deleteCachedFile();
            }
        }
    }

}
