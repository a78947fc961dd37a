/*
 * Gson-mapped personal information: the person, their department, their phone list, a mail token
 * and several permission flags. Static helpers keep the raw JSON in a VersionEntry under the key
 * personal_information. cachePersonalInfo writes it and getCachedPersonalInfo reads it back.
 * updateCachedDefaultNumber parses it, changes which phone is the default and writes it back.
 * Instance getters read the nested beans and return null, false or 0 when a bean is missing.
 */
package com.zaltavio.hbzy.app;

import android.text.TextUtils;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;
import com.zaltavio.hbzy.version.VersionEntry;

import java.util.List;

/**
 * 个人信息
 */
public class PersonalInfo implements IGsonEntity {
    public boolean result;
    public PersonBean person;
    public DepBean dep;
    public List<TelBean> tel;
    public String mailToken;
    public boolean mailTokenResult;
    public boolean YXQX;
    public String cantSeeDept;
    public int MailUnreadCount;
    public boolean unbindApproveAuth;

    public static PersonalInfo parseJson(String json) {
        return GsonUtils.fromJson(json, PersonalInfo.class);
    }

    /**
     * Serializes every public field, nested beans included, so the result can be parsed again by
     * parseJson.
     */
    public String toJson() {
        return GsonUtils.toJson(this);
    }

    /**
     * 缓存个人信息
     */
    public static void cachePersonalInfo(String json) {
        // Null or empty JSON is ignored, and the cached copy stays unchanged.
        if (!TextUtils.isEmpty(json)) {
            VersionEntry version = VersionEntry.get("personal_information");
            // Creates the entry on first use; otherwise only its value is replaced before saving.
            if (version == null) {
                version = new VersionEntry("personal_information", json);
            } else {
                version.value = json;
            }
            version.save();
        }
    }

    /**
     * 获取缓存的个人信息
     */
    public static String getCachedPersonalInfo() {
        VersionEntry version = VersionEntry.get("personal_information");
        // Null when nothing has been cached yet.
        return version != null ? version.value : null;
    }

    /**
     * 变更默认号码，并缓存变更的结果
     */
    public static void updateCachedDefaultNumber(String defaultNumber) {
        // An empty number is ignored rather than clearing every default flag.
        if (TextUtils.isEmpty(defaultNumber)) return;
        VersionEntry version = VersionEntry.get("personal_information");
        if (version != null) {
            PersonalInfo info = PersonalInfo.parseJson(version.value);
            if (info != null && info.tel != null) {
                for (TelBean bean : info.tel) {
                    // Exactly the matching numbers get 1 and all others 0. Example: tels A and B
                    // with default B gives A 0 and B 1.
                    bean.isdefaul = defaultNumber.equals(bean.tel) ? 1 : 0;
                }
            }
            // Written back only if the cached JSON parsed. A record without a phone list is stored
            // again unchanged.
            if (info != null) PersonalInfo.cachePersonalInfo(info.toJson());
        }
    }

    /**
     * 是否有设备解除绑定审批权限
     */
    public boolean hasPermissionOfDeviceUnbindApprove() {
        return unbindApproveAuth;
    }

    /**
     * 是否有营销员权限
     */
    public boolean hasPermissionOfMarketing() {
        return YXQX;
    }

    /**
     * 判断是否有邮箱
     */
    public boolean hasEmail() {
        // Presence of a mail token is what counts as having a mailbox.
        return !TextUtils.isEmpty(mailToken);
    }

    public String getAvatarUrl() {
        return person != null ? person.headImg : null;
    }

    public void setAvatarUrl(String headImg) {
        if (person != null) person.headImg = headImg;
    }

    public String getName() {
        return person != null ? person.pname : null;
    }

    public String getOrgName() {
        return dep != null ? dep.organAlias : null;
    }

    public String getOrgId() {
        return dep != null ? dep.organId : null;
    }

    public boolean isFemale() {
        // Scode 2 is treated as female. A missing person gives false.
        return person != null && person.scode == 2;
    }

    public static class PersonBean implements IGsonEntity {
        public int aid;
        public String empCode;
        public String organId;
        public String pname;
        public String sname;
        public String fname;
        public String tel;
        public String mobile;
        public String otel;
        public String ftel;
        public String itel;
        public String email;
        /**
         * Read by isFemale.
         */
        public int scode;
        public BornDate bornDate;
        public String nationCode;
        public String idCard;
        public String address;
        public int inUse;
        public String rtxCode;
        public String weixinid;
        public int wxstate;
        public String userState;
        public int marryCode;
        public String mobileState;
        public String headImg;
        public String oaddress;
        public String teca;
        public String tecasc;

        public static class BornDate implements IGsonEntity {
            public int date;
            public int hours;
            public int seconds;
            public int year;
            public long time;
            public int month;
            public int timezoneOffset;
            public int minutes;
            public int day;
            public int nanos;
        }
    }

    public static class DepBean implements IGsonEntity {
        public String parentId;
        /**
         * Declared as Object, so Gson fills it with whatever type the JSON value maps to.
         */
        public Object id;
        public int inUse;
        public int struOrder;
        public String organAlias;
        public String struPath;
        public String organId;
        public Object parentID;
        public int isLeaf;
        public String struId;
        public int struLevel;
        public int deptTypeCode;
    }

    public static class TelBean implements IGsonEntity {
        public String tel;
        public String empcode;
        public int id;
        /**
         * Read by isDefaultNumber, where 1 means default. updateCachedDefaultNumber sets it.
         */
        public int isdefaul;
        public int telState;
        public int mobileState;

        public int getId() {
            return id;
        }

        public String getUserId() {
            return empcode;
        }

        public String getPhoneNumber() {
            return tel;
        }

        public boolean isDefaultNumber() {
            return isdefaul == 1;
        }

        public int getTelState() {
            return telState;
        }

        public int getMobileState() {
            return mobileState;
        }
    }

    public String getParentOrgId() {
        return dep != null ? dep.parentId : null;
    }

    public String getUserId() {
        return person != null ? person.empCode : null;
    }

    public String getEmail() {
        return person != null ? person.email : null;
    }

    public void setEmail(String email) {
        // Null is ignored, but an empty string is stored.
        if (email == null || person == null) return;
        person.email = email;
    }

    public String getEmailToken() {
        return mailToken;
    }

    public String getMobile() {
        return person != null ? person.mobile : null;
    }

    public String getOfficePhoneNumber() {
        return person != null ? person.otel : null;
    }

    public String getWeiXinId() {
        return person != null ? person.weixinid : null;
    }

    public int getWeiXinState() {
        // 0 when there is no person.
        return person != null ? person.wxstate : 0;
    }
    public String getOfficeAddress(){
        return person != null ? person.oaddress : null;
    }

    public List<TelBean> getPhones() {
        // Returns the field itself, which may be null. Changes to the list change this record.
        return tel;
    }

}
