/*
 * Collects the fields of one device-binding request and flattens them into the string map that
 * DeviceBindApi posts. The constructor fills the identity fields from the logged-in user, the
 * device and the app cache, so callers set only the fields their operation needs. toParamMap
 * always sends type and approveStatus, and sends every other field only when it is non-empty. An
 * unset field is therefore absent from the request rather than sent blank.
 */
package com.zaltavio.hbzy.device.bind;

import android.app.Application;
import android.text.TextUtils;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.MobDits;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.DeviceInfo;
import com.zaltavio.hbzy.AppCacheManager;

import java.util.HashMap;
import java.util.List;

final class DeviceBindParams {
    private String empcode;
    private String deviceCode;
    private String macAddress;
    private String androidId;
    private String smsTip;
    private String type;
    private String phoneNo;
    private String securityCode;
    /**
     * Stored as 0 or 1; it defaults to 0 and is sent with every request, including those that
     * never set it.
     */
    private int approveStatus;
    /**
     * Comma-joined form of the list passed to setEmpcodeList.
     */
    private String empcodeList;

    /**
     * Uses type "UNKNOWN" when no operation is named.
     */
    public DeviceBindParams() {
        this("UNKNOWN");
    }

    /**
     * Identity values are read once, here; an object built before login or before the cache is
     * filled keeps the values it saw then.
     */
    public DeviceBindParams(String type) {
        this.type = type;
        Application app = MobDits.application;
        DeviceInfo di = DeviceInfo.getInstance(app);
        empcode = RememberedUserAgent.findLoggedUid(app);
        // In debug builds one account reports a fixed device code
        if (AppConfig.isDebug()) {
            deviceCode = "10000001".equals(empcode) ? "ab123456" : di.getDeviceId();
        } else {
            deviceCode = di.getDeviceId();
        }
        // The fixed prefixes make these two fields non-empty even when the cache returns null, so
        // toParamMap always sends them.
        macAddress = "mac:" + AppCacheManager.getMacAddress(app);
        androidId = "aid:" + AppCacheManager.getAndroidId(app);
        // Default phone number from the device; setPhoneNo may replace it with a non-empty value.
        phoneNo = di.getPhoneNumber();
    }

    public HashMap<String, String> toParamMap() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        if (!TextUtils.isEmpty(empcode)) {
            params.put("empcode", empcode);
        }
        if (!TextUtils.isEmpty(deviceCode)) {
            params.put("deviceCode", deviceCode);
        }
        if (!TextUtils.isEmpty(macAddress)) {
            params.put("macAddress", macAddress);
        }
        if (!TextUtils.isEmpty(androidId)) {
            params.put("androidId", androidId);
        }
        if (!TextUtils.isEmpty(smsTip)) {
            params.put("smsTip", smsTip);
        }
        if (!TextUtils.isEmpty(phoneNo)) {
            params.put("phoneNo", phoneNo);
        }
        if (!TextUtils.isEmpty(securityCode)) {
            params.put("securityCode", securityCode);
        }
        // Sent unconditionally as "0" or "1", unlike the optional fields.
        params.put("approveStatus", approveStatus + "");
        if (!TextUtils.isEmpty(empcodeList)) {
            params.put("empcodeList", empcodeList);
        }
        return params;
    }

    /**
     * Empty or null input is ignored, so the device number from the constructor stays.
     */
    public void setPhoneNo(String phoneNo) {
        if (!TextUtils.isEmpty(phoneNo)) {
            this.phoneNo = phoneNo;
        }
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setSmsTip(String smsTip) {
        this.smsTip = smsTip;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setApproveStatus(boolean agree) {
        approveStatus = agree ? 1 : 0;
    }

    /**
     * Joins with commas and no trailing comma: for ["a","b","c"] the loop appends "a," and "b,"
     * and the last line adds "c", giving "a,b,c". A null or empty list leaves the field unset.
     */
    public void setEmpcodeList(List<String> codeList) {
        if (codeList == null || codeList.isEmpty()) {
            return;
        }
        // A single code needs no separator.
        if (codeList.size() == 1) {
            empcodeList = codeList.get(0);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codeList.size() - 1; i++) {
            sb.append(codeList.get(i));
            sb.append(",");
        }
        sb.append(codeList.get(codeList.size() - 1));
        empcodeList = sb.toString();
    }

    @Override
    public String toString() {
        return "Params{" +
                "empcode='" + empcode + '\'' +
                ", deviceCode='" + deviceCode + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", androidId='" + androidId + '\'' +
                ", smsTip='" + smsTip + '\'' +
                ", phoneNo='" + phoneNo + '\'' +
                ", securityCode='" + securityCode + '\'' +
                ", approveStatus=" + approveStatus +
                ", empcodeList='" + empcodeList + '\'' +
                '}';
    }
}
