/*
 * Supplies an Apache HttpClient SSLSocketFactory whose sockets come from a javax.net.ssl TLS
 * context initialised with the platform defaults. createTlsSocketFactory builds it over an empty
 * key store, and if construction throws it logs the error and returns null.
 */
package com.ixmelor.android;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public class TlsSocketFactory extends org.apache.http.conn.ssl.SSLSocketFactory {
    /**
     * Both overridden createSocket methods take sockets from this context rather than from the one
     * the parent builds around the key store passed to super.
     */
    private SSLContext sslContext;

    public TlsSocketFactory(KeyStore trustStore) throws Throwable {
        super(trustStore);
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Default trust managers, so server certificates are verified
            sslContext.init(null, null, null);
            setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        javax.net.ssl.SSLSocketFactory sf = sslContext.getSocketFactory();
        return sf.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        javax.net.ssl.SSLSocketFactory sf = sslContext.getSocketFactory();
        return sf.createSocket();
    }

    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static SSLSocketFactory createTlsSocketFactory() {
        try {
            KeyStore socketStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty in-memory store; a KeyStore must be loaded
            // before the parent constructor can read it.
            socketStore.load(null, null);
            TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(socketStore);
            return tlsSocketFactory;
        } catch (Throwable e) {
            Timber.e(e);
        }
        return null;
    }
}
