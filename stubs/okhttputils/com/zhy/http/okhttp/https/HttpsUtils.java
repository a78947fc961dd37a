// Stand-in for okhttputils' HttpsUtils: an SSLSocketFactory and trust manager that trust the given certificates
// (the system's trust store when none are given), with the client key of a BKS key store when one is given.
package com.zhy.http.okhttp.https;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password)
            throws IOException {
        try {
            KeyStore trusted = null;
            if (certificates != null) {
                trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                trusted.load(null, null);
                CertificateFactory x509 = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    try (InputStream in = certificates[i]) {
                        trusted.setCertificateEntry("ca" + i, x509.generateCertificate(in));
                    }
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // With no certificates, this trusts the system store, while the library accepts any
            // certificate. With certificates, only they are trusted here, while the library also
            // tries the system store.
            tmf.init(trusted);

            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                KeyStore keys = KeyStore.getInstance("BKS");
                keys.load(bksFile, password.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, password.toCharArray());
                keyManagers = kmf.getKeyManagers();
            }

            SSLParams params = new SSLParams();
            params.trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers, new TrustManager[]{params.trustManager}, null);
            params.sSLSocketFactory = tls.getSocketFactory();
            return params;
        } catch (GeneralSecurityException e) {
            // The library throws AssertionError here instead.
            throw new IOException(e);
        }
    }
}
