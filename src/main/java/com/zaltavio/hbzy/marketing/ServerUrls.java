/*
 * Shares the base URL, read once from AppConfig, with implementing classes.
 */
package com.zaltavio.hbzy.marketing;

import com.ixmelor.android.AppConfig;

public interface ServerUrls {

    final String baseUrl = AppConfig.getBaseUrl();
}
