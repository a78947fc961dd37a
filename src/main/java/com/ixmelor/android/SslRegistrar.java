package com.ixmelor.android;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 以系统信任的证书注册 https
 */
public abstract class SslRegistrar {

    public static void register(SchemeRegistry registry) {
        // Replaces any earlier https registration in this registry, using the default port 443.
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    }
}
