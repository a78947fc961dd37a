package com.ixmelor.android;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 应用配置：读取 assets/app.properties，系统属性 "hbzy.键名" 可覆盖其中的值
 */
public abstract class AppConfig {

    private static Properties settings;
    private static String applicationId;
    private static Boolean debug;

    /**
     * Lookup order: system property "hbzy.<key>" first, then app.properties. The file is read
     * once, on first need, and kept. The method is synchronized so two threads cannot both load
     * it.
     */
    private static synchronized String get(String key) {
        String value = System.getProperty("hbzy." + key);
        if (value != null) {
            return value;
        }
        if (settings == null) {
            Context context = MobDits.appContext;
            // Before the application has attached a context there is nothing to read. Return null
            // and leave settings unset, so a later call tries again.
            if (context == null) {
                return null;
            }
            settings = new Properties();
            try (InputStream in = context.getAssets().open("app.properties")) {
                settings.load(in);
            } catch (Exception e) {
                // A missing or unreadable app.properties reaches the caller as
                // IllegalStateException.
                throw new IllegalStateException("app.properties unreadable", e);
            }
        }
        return settings.getProperty(key);
    }

    /**
     * Only the text "true", in any case, counts. A missing key reads as false.
     */
    static boolean flag(String key) {
        return Boolean.parseBoolean(get(key));
    }

    /**
     * A missing key gives "", never null. Surrounding whitespace from the file is dropped.
     */
    static String text(String key) {
        String value = get(key);
        return value == null ? "" : value.trim();
    }

    /**
     * 服务地址，以 "/" 结尾
     */
    public static String getServerUrl() {
        return text("server.url");
    }

    public static String getBaseUrl() {
        return getServerUrl();
    }

    /**
     * 头像地址的前缀：通讯录里的头像路径相对于服务地址
     */
    public static String getAvatarBaseUrl() {
        return getServerUrl();
    }

    /**
     * 服务所在的主机名（取自服务地址；即时通讯服务与中间件也在此主机）
     */
    public static String getHost() {
        // Returns null when the server url has no host part. URI.create throws
        // IllegalArgumentException on a malformed url.
        return java.net.URI.create(getServerUrl()).getHost();
    }

    /**
     * 即时通讯(IM)服务端口
     */
    public static int getServerPort() {
        // Throws NumberFormatException when im.port is missing or not a number, because text()
        // then gives "". The same holds for the mail ports.
        return Integer.parseInt(text("im.port"));
    }

    /**
     * 中间件 (hbmiddleware：好友验证、新闻详情) 在服务主机上的端口
     */
    public static String getMiddlewarePort() {
        return text("middleware.port");
    }

    /**
     * 证书(CA)平台的地址 host:port：设置 ca.host，未设置时为调用方给出的地址
     */
    public static String getCaHost(String host) {
        String value = text("ca.host");
        // An empty or blank ca.host falls back to the given address.
        return value.isEmpty() ? host : value;
    }

    /**
     * 即时分析系统地址，以 "/" 结尾
     */
    public static String getAnalysisServerUrl() {
        return text("analysis.server.url");
    }

    public static boolean isDebug() {
        // After setDebug is called, its value wins for the rest of the process. Until then the
        // "debug" key decides.
        return debug != null ? debug : flag("debug");
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /**
     * 是否加密请求地址与参数
     */
    public static boolean isEnabled() {
        return flag("encryption.enabled");
    }

    /**
     * 加密请求所用的 AES 密钥(Base64)
     */
    public static String getEncryptionKey() {
        return text("encryption.key");
    }

    public static boolean isSslRegistrarEnabled() {
        return flag("ssl.registrar");
    }

    public static boolean isFileLogEnabled() {
        return flag("file.log");
    }

    /**
     * 内置邮件客户端同步了收件箱：重新取得各应用（我的邮件）的未读数
     */
    public static void onInboxSynced() {
        com.zaltavio.hbzy.database.app.AppDao.notifyMailStatusChanged();
    }

    /**
     * 邮箱用新的邮件界面（服务器转发的邮件接口），否则用内置的邮件客户端
     */
    public static boolean isNewMailEnabled() {
        return flag("mail.new");
    }
    /**
     * 推送消息(MQTT)服务地址，如 tcp://host:port
     */
    public static String getMqttUrl() {
        return text("mqtt.url");
    }

    /**
     * 推送消息主题，%s 为登录用户的员工编号
     */
    public static String getMqttTopic() {
        return text("mqtt.topic");
    }
    /**
     * 接口地址的根，以 "/" 结尾
     */
    public static String getHttpRoot() {
        return getServerUrl();
    }

    /**
     * 公文封面图片地址的模板，%s 为图片编号
     */
    public static String getCoverImageUrlTemplate() {
        return text("document.cover.url");
    }

    /** “关于”页是否显示所连的服务地址：调试时显示 */
    public static boolean shouldShowServerAddress() {
        return isDebug();
    }

    public static String getServerAddress() {
        return getServerUrl();
    }

    /**
     * 应用运行必需的权限，启动页依次向用户申请
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * 输入页面打开时是否让输入框自动获得焦点
     */
    public static boolean isFocusEnabled() {
        return flag("input.autofocus");
    }

    /** 全功能版本：邮件用新邮件模块（MailPreferences）的设置，而非 K-9 账户 */
    public static boolean isFullVersion() {
        return flag("full.version");
    }

    /** 是否不自动登录邮箱 */
    public static boolean isMailLoginDisabled() {
        return flag("mail.login.disabled");
    }

    /** 自动登录邮箱后是否检查收发信服务器能否登录 */
    public static boolean isMailCheckEnabled() {
        return flag("mail.check");
    }

    /** 邮件服务器（收信 IMAP、发信 SMTP）的主机 */
    public static String getMailHost() {
        return text("mail.host");
    }

    public static int getImapPort() {
        return Integer.parseInt(text("mail.imap.port"));
    }

    public static int getSmtpPort() {
        return Integer.parseInt(text("mail.smtp.port"));
    }

    /**
     * 应用名称（安装包文件名用），取应用的标签
     */
    public static String getAppName() {
        Context context = MobDits.appContext;
        // Needs MobDits.appContext to be set. Before the application attaches it, this throws
        // NullPointerException.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
