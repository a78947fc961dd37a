/*
 * A chat user (id, name and numeric type) that Android can pass between components as a
 * Parcelable. writeToParcel writes the fields and the Parcel constructor reads them back. CREATOR
 * is the static field that Android looks up to rebuild instances.
 */
package com.zaltavio.hbzy.chat.smack;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubUser implements Parcelable {
    private String userId;
    private String userName;
    private int userType;

    public ClubUser() {}

    /**
     * Must read userId, userName and userType in exactly the order writeToParcel writes them, or
     * the values shift into the wrong fields.
     */
    public ClubUser(Parcel from) {
        userId = from.readString();
        userName = from.readString();
        userType = from.readInt();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public static final Creator<ClubUser> CREATOR = new Creator<ClubUser>() {
        public ClubUser createUser(Parcel p) {
            return new ClubUser(p);
        }

        public ClubUser[] newUserArray(int size) {
            return new ClubUser[size];
        }

        @Override
        public ClubUser createFromParcel(Parcel source) {
            return createUser(source);
        }

        @Override
        public ClubUser[]newArray(int size) {
            return newUserArray(size);
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(userType);
    }


}
