/*
 * Caches the server base URL, built as AppConfig.getServerUrl() plus "hbdcweb/dc"; getBaseUrl
 * builds it on first use when the cache is null or empty.
 */
package com.ixvolio.hbzydc.utils;

import android.text.TextUtils;

import com.ixmelor.android.AppConfig;

public abstract class UrlConfig {

	private static String baseUrl;

	public static String getBaseUrl() {
		if (hasBaseUrl()) {

		} else {
			initBaseUrl();
		}
		return baseUrl;
	}

	public static void initBaseUrl() {
		baseUrl = AppConfig.getServerUrl() + "hbdcweb/dc";
	}

	private static boolean hasBaseUrl() {
		return !TextUtils.isEmpty(baseUrl);
	}

	
}
