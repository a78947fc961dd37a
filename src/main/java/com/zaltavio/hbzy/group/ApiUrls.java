/*
 * Builds the middleware API and file base URLs from the configured host and middleware port when
 * the interface is initialized.
 */
package com.zaltavio.hbzy.group;

import com.ixmelor.android.AppConfig;

public interface ApiUrls {
    String host = AppConfig.getHost() + ":" + AppConfig.getMiddlewarePort();

    public static final String apiBase = "http://"  + host + "/hbmiddleware/appinterface/";

    public static final String fileBase = "http://" + host + "/hbmiddleware/";
}
