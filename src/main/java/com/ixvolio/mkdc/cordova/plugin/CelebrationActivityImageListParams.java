package com.ixvolio.mkdc.cordova.plugin;

import android.text.TextUtils;

import org.apache.cordova.CordovaArgs;

import timber.log.Timber;

/**
 * H5 页面 goToXQHDPicList 的参数：喜庆活动的编号、名称，以及图片是否可编辑（1 可编辑）
 */
public class CelebrationActivityImageListParams {

    private String celebrationId;
    private String activityName;
    private boolean editable;

    public CelebrationActivityImageListParams(CordovaArgs args) {
        if (args != null) {
            try {
                celebrationId = args.getString(0);
                // A missing name becomes "". Editing is allowed only when the third argument is
                // exactly 1.
                activityName = args.isNull(1) ? "" : args.getString(1);
                editable = !args.isNull(2) && args.getInt(2) == 1;
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    public boolean isValid() {
        // Only the id is required, because the name and the editable flag have defaults.
        return !TextUtils.isEmpty(celebrationId);
    }

    public String getCelebrationId() {
        return celebrationId;
    }

    public String getActivityName() {
        return activityName;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public String toString() {
        return "CelebrationActivityImageListParams{celebrationId='" + celebrationId + "', activityName='" + activityName + "', editable=" + editable + "}";
    }
}
