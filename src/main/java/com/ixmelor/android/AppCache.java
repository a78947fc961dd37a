package com.ixmelor.android;

/**
 * 应用运行期间缓存的数据
 */
public class AppCache {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AppCache instance = new AppCache();

    private String userId;

    public static AppCache getInstance() {
        return instance;
    }

    /** 登录成功的用户名，登录时先于用户资料设置 */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
