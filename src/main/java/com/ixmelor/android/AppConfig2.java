package com.ixmelor.android;

import android.content.Context;
import android.net.Uri;

import com.ixmelor.android.agents.AgentAuthType;

import java.util.Map;

/**
 * 服务器连接配置，由 AppConfig 的服务地址得出
 */
public class AppConfig2 {

    private static AppConfig2 instance;

    public String protocol;
    public String scheme;
    public String host;
    public int port;
    public String servicePath;
    public String securePath;
    public String backupPath;
    public String fallbackPath;
    public AgentAuthType authType;
    public String userNameParam = "username";
    public String passwordParam = "password";
    public Map<String, String> extraLoginParams;
    public long sessionTimeout;
    public boolean needRegister;

    private AppConfig2() {
        Uri server = Uri.parse(AppConfig.getServerUrl());
        protocol = scheme = server.getScheme();
        host = server.getHost();
        // With no explicit port, getPort() is -1 and the port follows the scheme: https gives 443,
        // anything else 80.
        port = server.getPort() > 0 ? server.getPort() : "https".equals(scheme) ? 443 : 80;
        servicePath = securePath = backupPath = fallbackPath = server.getPath();
        // Throws when login.auth.type is empty or names no AgentAuthType constant.
        // login.session.timeout must parse as a long.
        authType = AgentAuthType.valueOf(AppConfig.text("login.auth.type"));
        sessionTimeout = Long.parseLong(AppConfig.text("login.session.timeout"));
    }

    /**
     * The context is not used. The first call reads AppConfig, and later changes to it are not
     * seen.
     */
    public static synchronized AppConfig2 getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig2();
        }
        return instance;
    }
}
