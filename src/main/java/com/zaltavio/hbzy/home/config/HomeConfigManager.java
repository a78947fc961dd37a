package com.zaltavio.hbzy.home.config;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.zaltavio.base.database.RealmPreference;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean;

import timber.log.Timber;

/**
 * 首页配置：当前用户的功能菜单与角色，从服务器取得，按用户缓存在本地设置中
 */
public class HomeConfigManager {

    /**
     * getInstance and getManager both return this one object.
     */
    private static final HomeConfigManager instance = new HomeConfigManager();

    private static final String CACHE_KEY_PREFIX = "home_config_";

    /** 配置所属的用户与其菜单 */
    private String user;
    private HomeConfigBean config;
    private HomeMenuHelper menu;

    public static HomeConfigManager getInstance() {
        return instance;
    }

    public static HomeConfigManager getManager() {
        return instance;
    }

    private static String getHomeConfigUrl() {
        return AppConfig.getBaseUrl() + "remote/func/getHomeConfig";
    }

    /**
     * 从服务器取得当前用户的首页配置，成功后替换缓存
     */
    public boolean fetchHomeConfig() {
        // Read before the request, so the cache key and owner are the user who asked, even if the
        // session changes meanwhile.
        String empCode = UserSession.getEmpCode();
        HttpResponse2 response = HttpUtils.get(getHomeConfigUrl(), null);
        if (!response.isSuccessful()) {
            Timber.d("fetch home config failed: " + response);
            return false;
        }
        HomeConfigBean bean = parse(response.getBody());
        if (bean == null) {
            return false;
        }
        // The raw body is cached only after it parses as successful, so a failed or refused
        // response never overwrites a good cache.
        RealmPreference.putString(CACHE_KEY_PREFIX + empCode, response.getBody());
        apply(empCode, bean);
        return true;
    }

    /**
     * 当前用户的菜单，尚无配置时为 null
     */
    public synchronized HomeMenuHelper getHomeMenu() {
        String empCode = UserSession.getEmpCode();
        // A different user, including the first call when user is still null, reloads from that
        // user's cache.
        if (!empCode.equals(user)) {
            HomeConfigBean cached = parse(RealmPreference.getString(CACHE_KEY_PREFIX + empCode));
            if (cached == null) {
                return null;
            }
            apply(empCode, cached);
        }
        return menu;
    }

    /**
     * 当前用户的角色中有名为 roleName 的
     */
    public synchronized boolean containsCache(String roleName) {
        // getHomeMenu runs first so that config belongs to the current user.
        return getHomeMenu() != null && config.getUserRole() != null && config.isYxFacePname().contains(roleName);
    }

    private synchronized void apply(String empCode, HomeConfigBean bean) {
        // Local items are added before the menu is built from the same list.
        LocalConfigs.INSTANCE.addLocalItems(bean.getConfigItems());
        user = empCode;
        config = bean;
        menu = new HomeMenuHelper(bean.getConfigItems());
    }

    /**
     * A null string, a refused config and a parse error all give null.
     */
    private static HomeConfigBean parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            HomeConfigBean bean = HomeConfigBean.parseJson(json);
            if (bean != null && bean.isSuccessful()) {
                return bean;
            }
            Timber.d("home config refused: " + (bean == null ? json : bean.getErrorMessage()));
        } catch (RuntimeException e) {
            Timber.e(e);
        }
        return null;
    }
}
