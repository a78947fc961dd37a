package com.ixmelor.android.myentity;

/**
 * 第三方应用
 */
public class ThirdApp {
    public int accessMode;
    public String appId;
    public String appName;
    public String belong;
    public String belongDept;
    /**
     * enabled is a String, so compare its text rather than treat it as a boolean.
     */
    public String enabled;
    public String description;
    public String key;
    public String logo;
    public String receiveUrl;
}
