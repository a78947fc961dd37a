/*
 * Describes one visit image as exchanged with the server. The upper-case public fields are filled
 * from JSON, while the inquiry id, detail flag, image id and MD5 are local state. IMG holds the
 * image as a base64 data URL, and its MD5 names the cache file under CACHE_DIR/IMG_TYPE/, so
 * hasCached, cacheImageToFile, deleteCachedFile and getUriString all resolve the same path. A
 * Parcel carries only the detail flag, inquiry id, CONTENTID, IMG_TYPE and IMG_TYPE_NAME.
 */
package com.zaltavio.hbzy.visit.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.ixmelor.android.IGsonEntity;

import java.io.File;

/**
 * 图片的基本信息
 */
public class ImageInfo implements Parcelable, IGsonEntity {

    /**
     * An empty IMG_ID marks the entry as a placeholder; see isPlaceHolder.
     */
    public String IMG_ID;
    public String CONTENTID;
    public String IMG_TYPE;
    public String IMG_TYPE_NAME;// 分类名称

    private String inquiryId;
    private boolean hasDetail; // 图片是否有详情
    private String imageId;// 图片id
    private String md5;

    /**
     * 图片内容
     */
    public String IMG;

    public ImageInfo() {

    }

    public ImageInfo(String inquiryId, String categoryId) {
        IMG_TYPE = categoryId;
        this.inquiryId = inquiryId;
    }

    public boolean hasDetail() {
        return hasDetail;
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(IMG);
    }

    public void setImagesContent(String imagesContent) {
        this.IMG = imagesContent;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    /**
     * Type codes "1" to "4" select fixed categories; null or any other code matches none of these
     * checks.
     */
    public boolean isMenTouZhaoPai() {
        return "1".equals(IMG_TYPE);
    }

    public boolean isDianTangHuanJin() {
        return "2".equals(IMG_TYPE);
    }

    public boolean isYanGuiChengLie() {
        return "3".equals(IMG_TYPE);
    }

    public boolean isPopCouXiaoChanPin() {
        return "4".equals(IMG_TYPE);
    }

    public boolean isPlaceHolder() {
        return TextUtils.isEmpty(IMG_ID);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * scrambles the values.
     */
    protected ImageInfo(Parcel in) {
        hasDetail = in.readInt() == 1;
        inquiryId = in.readString();
        CONTENTID = in.readString();
        IMG_TYPE = in.readString();
        IMG_TYPE_NAME = in.readString();
    }


    public String getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(String inquiryId) {
        this.inquiryId = inquiryId;
    }

    public String getCategoryName() {
        return IMG_TYPE_NAME;
    }

    public String getCategoryId() {
        return IMG_TYPE;
    }

    public String getImageData() {
        return IMG;
    }

    public byte[] getImageByteArray() {
        if (!TextUtils.isEmpty(IMG)) {
            // Keeps only the text after ";base64,", so "data:image/jpeg;base64,<data>" yields
            // "<data>". A bare base64 string without the marker returns null.
            int idx = IMG.indexOf(";base64,");
            if (idx != -1) {
                String substring = IMG.substring(idx + ";base64,".length());
                byte[] data = ImageCache.decodeBase64(substring);
                return data;
            }
        }
        return null;
    }

    public String getImageId() {
        // On first use this falls back to CONTENTID and keeps it, so later changes to CONTENTID
        // are not seen unless setImageId is called.
        if (imageId == null) {
            imageId = CONTENTID;
        }
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getMd5() {
        // Computed lazily from IMG and kept. If IMG changes afterwards, the stored hash, and with
        // it the cache file name, stays the old one.
        if (md5 == null) {
            md5 = EncryptUtils.encryptMD5ToString(IMG);
        }
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasDetail ? 1 : 0);
        dest.writeString(inquiryId);
        dest.writeString(CONTENTID);
        dest.writeString(IMG_TYPE);
        dest.writeString(IMG_TYPE_NAME);
    }

    public String getImageContent() {
        return IMG;
    }

    public String getImagePath() {
        // The path is CACHE_DIR + IMG_TYPE + separator + MD5 of IMG, so two images with identical
        // content in one type share one file.
        String md5 = getMd5();
        String imageFilePath = getImageCategoryPath();
        return  imageFilePath + md5;
    }

    public String getImageCategoryPath() {
        return ImageCache.CACHE_DIR + IMG_TYPE + File.separator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean hasCached() {
        // IMG must be non-empty before the file check, because the path depends on its hash.
        return hasImage() && FileUtils.isFileExists(getImagePath());
    }

    public boolean cacheImageToFile() {
        return ImageCache.saveToCache(this);
    }

    public void deleteCachedFile() {
        // Deletes by content hash, so IMG must match what it was when the file was cached.
        FileUtils.delete(getImagePath());
    }

    public String getUriString() {
        String imagePath = getImagePath();
        Uri fileUri = Uri.fromFile(new File(imagePath));
        return fileUri.toString();
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ImageInfo{" +
                "IMG_ID='" + IMG_ID + '\'' +
                ", CONTENTID='" + CONTENTID + '\'' +
                ", IMG_TYPE='" + IMG_TYPE + '\'' +
                ", IMG_TYPE_NAME='" + IMG_TYPE_NAME + '\'' +
                ", inquiryId='" + inquiryId + '\'' +
                ", hasDetail=" + hasDetail +
                ", imageId='" + imageId + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
