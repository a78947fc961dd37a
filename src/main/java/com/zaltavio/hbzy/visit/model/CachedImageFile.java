/*
 * Holds the image type and file name of one locally cached image so that its file, kept in a
 * folder per image type under ImageCache.CACHE_DIR, can be deleted later.
 */
package com.zaltavio.hbzy.visit.model;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

public class CachedImageFile {
    private final String imageKey;
    private final String fileName;
    private final String category; // IMG_TYPE

    public CachedImageFile(String category, String imageKey, String fileName) {
        this.imageKey = imageKey;
        this.fileName = fileName;
        this.category = category;
    }

    /**
     * Same layout as ImageInfo.getImageCategoryPath: cache root, then the type folder, then the
     * file name.
     */
    private String getCachePath() {
        return ImageCache.CACHE_DIR + category + File.separator + fileName;
    }

    public void deleteCachedFile() {
        // A null file name skips the delete.
        if (fileName != null) {
            FileUtils.delete(getCachePath());
        }
    }


}
