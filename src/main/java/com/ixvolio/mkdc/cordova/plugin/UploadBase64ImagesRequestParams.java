/*
 * Parcelable settings that describe how to pack base64 images into a single "jsonData" form value:
 * the JSON key names for the image array, each image's ID and its data, plus user ID, upload URL
 * and extra top-level pairs. They come from Cordova arguments in fixed positions (0 user ID, 1 ID
 * flag, 2 to 4 key names, 5 extra-pairs object, 6 URL), from a Parcel, or from the fixed
 * DUMMY_PARAMS preset. buildParams returns an empty jsonData when isValid fails. writeToParcel and
 * the Parcel constructor must read and write fields in the same order.
 */
package com.ixvolio.mkdc.cordova.plugin;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.visit.model.UploadImagesRequest;
import com.zaltavio.hbzy.visit.model.VisitImageApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * @Description: 上传图片的请求参数对象
 */
public class UploadBase64ImagesRequestParams implements Parcelable {
    /**
     * Fixed preset built by the private constructor, with its URL taken from AppConfig's base URL.
     */
    public static final UploadBase64ImagesRequestParams DUMMY_PARAMS = new UploadBase64ImagesRequestParams();

    private String userId;

    /**
     * When false, buildParams sends an empty string as each image's ID.
     */
    private boolean needCreateImageId;

    private String imageArrayAttrName;
    private String imageIDAttrName;
    private String imageAttrName;
    private String uploadUrl;

    //其他属性对应的name和value
    private Map<String,String> otherParams;

    /**
     * USER_CODE copies userId, so the preset's user code always matches its user ID.
     */
    private UploadBase64ImagesRequestParams() {
        userId = "10000000";
        needCreateImageId = true;
        imageArrayAttrName = "IMG_OBJ";
        imageIDAttrName = "ID";
        imageAttrName = "IMG";
        uploadUrl = AppConfig.getBaseUrl() + "remote/retailers/HBZYSALE/MIM_INQUIRY_VISIT_IMG_BATCH_UPDATE/QUERY";
        otherParams = new HashMap<String,String>();
        otherParams.put("INQUIRY_ID", "eb9db43080a443ea8185340e43804453");
        otherParams.put("IMG_TYPE", "1");
        otherParams.put("USER_CODE", userId);
    }


    /**
     * Any exception is logged and stops the reads, so the field at the failing index and every
     * later one stay null or false, and isValid then reports the problem.
     */
    public UploadBase64ImagesRequestParams(CordovaArgs args)
    {
        if(args != null) {
            try {
                userId = args.getString(0);
                // Only the integer 1 enables ID creation; any other value disables it.
                needCreateImageId = args.getInt(1) == 1 ? true : false;

                imageArrayAttrName = args.getString(2);
                imageIDAttrName = args.getString(3);
                imageAttrName = args.getString(4);

                JSONObject otherParamsJSObject = args.getJSONObject(5);
                // otherParams stays null when argument 5 has no keys.
                if(otherParamsJSObject != null) {
                    JSONArray names = otherParamsJSObject.names();
                    if(names != null && names.length() > 0) {
                        otherParams = new HashMap<String, String>();
                        String name = null;
                        Object obj = null;
                        // The reverse order has no effect on the HashMap; a JSON null value is
                        // stored as its toString text.
                        for(int i=names.length()-1; i>=0; i--) {
                            name = names.getString(i);
                            obj = otherParamsJSObject.get(name);
                            otherParams.put(name, obj != null ? obj.toString() : null);
                        }
                    }
                }

                uploadUrl = args.getString(6);
            }
            catch (Throwable e) {
                Timber.e(e);
            }
        }
    }


    /**
     * All five strings must be non-empty; the ID flag and the extra pairs are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId) &&
                !TextUtils.isEmpty(uploadUrl) &&
                !TextUtils.isEmpty(imageIDAttrName) &&
                !TextUtils.isEmpty(imageAttrName) &&
                !TextUtils.isEmpty(imageArrayAttrName);
    }

    public String getUserId() {
        return userId;
    }

    public boolean isNeedCreateImageId() {
        return needCreateImageId;
    }

    public String getImageArrayAttrName() {
        return imageArrayAttrName;
    }

    public String getImageIDAttrName() {
        return imageIDAttrName;
    }

    public String getImageAttrName() {
        return imageAttrName;
    }

    public Map<String, String> getOtherParams() {
        return otherParams;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * With the default key names, the output is the extra pairs at the top level plus "IMG_OBJ"
     * holding objects with "ID" and "IMG" keys, one per converted image.
     */
    public Map<String, String> buildParams(List<String> base64Images) {
        Map<String, String> params = new HashMap<String, String>();
        if(!isValid()) {
            params.put("jsonData", "");
            return params;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Extra pairs go in first, so an extra key equal to the image array name is
            // overwritten by the array.
            if(otherParams != null && !otherParams.isEmpty()) {
                for(String name : otherParams.keySet()) {
                    jsonObject.put(name, otherParams.get(name));
                }
            }

            List<UploadImagesRequest.UploadingImageInfo> uploadingBase64Images = VisitImageApi.convertToUploadingImages(base64Images);
            // When the conversion yields nothing, the array key is left out and only the extra
            // pairs are sent.
            if(uploadingBase64Images != null && !uploadingBase64Images.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                JSONObject imageJSObject = null;
                for(UploadImagesRequest.UploadingImageInfo info : uploadingBase64Images) {
                    imageJSObject = new JSONObject();
                    imageJSObject.put(getImageIDAttrName(), isNeedCreateImageId()?info.ID:"");
                    imageJSObject.put(getImageAttrName(), info.IMG);
                    jsonArray.put(imageJSObject);
                }
                jsonObject.put(getImageArrayAttrName(), jsonArray);
            }
        }
        catch (Throwable e) {
            // Whatever was added before an exception is still serialized and sent.
            Timber.e(e);
        }

        String jsonStr = jsonObject.toString();
        Timber.d("buildParams:" + jsonStr);
        params.put("jsonData", jsonStr);
        return params;
    }

    public static final Creator<UploadBase64ImagesRequestParams> CREATOR = new Creator<UploadBase64ImagesRequestParams>() {
        @Override
        public UploadBase64ImagesRequestParams createFromParcel(Parcel in) {
            return new UploadBase64ImagesRequestParams(in);
        }

        @Override
        public UploadBase64ImagesRequestParams[] newArray(int size) {
            return new UploadBase64ImagesRequestParams[size];
        }
    };

    /**
     * Mirrors writeToParcel field by field; a null otherParams was written as count 0 and comes
     * back as an empty map.
     */
    protected UploadBase64ImagesRequestParams(Parcel in) {
        userId = in.readString();
        needCreateImageId = in.readByte() != 0;
        imageArrayAttrName = in.readString();
        imageIDAttrName = in.readString();
        imageAttrName = in.readString();
        int paramsSize = in.readInt();
        otherParams = new HashMap<String, String>(paramsSize);
        String name, value;
        for(int i=0; i<paramsSize; i++) {
            name = in.readString();
            value = in.readString();
            otherParams.put(name, value);
        }
        uploadUrl = in.readString();
    }

    @Override
    public String toString() {
        return "UploadBase64ImagesRequestParams{" +
                "userId='" + userId + '\'' +
                ", needCreateImageId=" + needCreateImageId +
                ", imageArrayAttrName='" + imageArrayAttrName + '\'' +
                ", imageIDAttrName='" + imageIDAttrName + '\'' +
                ", imageAttrName='" + imageAttrName + '\'' +
                ", otherParams=" + otherParams +
                ", uploadUrl='" + uploadUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is user ID, flag byte, the three key names, the pair count and pairs, then the
        // URL.
        dest.writeString(userId);
        dest.writeByte((byte) (needCreateImageId ? 1 : 0));
        dest.writeString(imageArrayAttrName);
        dest.writeString(imageIDAttrName);
        dest.writeString(imageAttrName);

        // otherParams stays null when no extra parameters were passed
        dest.writeInt(otherParams != null ? otherParams.size() : 0);
        if (otherParams != null) {
            for(Map.Entry<String, String> entry : otherParams.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        dest.writeString(uploadUrl);
    }
}
