package com.zaltavio.hbzy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 外部应用请求授权登录时传来的请求（JSON：{"appId": "..."}），由 AuthorizationActivity 展示给用户确认
 */
public class AuthorizationRequest implements Parcelable {

    private String appId;

    public AuthorizationRequest(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only appId, so createFromParcel reads only it. A field added later must be written
     * and read in the same order. A null appId survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
    }

    public static final Creator<AuthorizationRequest> CREATOR = new Creator<AuthorizationRequest>() {
        @Override
        public AuthorizationRequest createFromParcel(Parcel source) {
            return new AuthorizationRequest(source.readString());
        }

        @Override
        public AuthorizationRequest[] newArray(int size) {
            return new AuthorizationRequest[size];
        }
    };
}
