/*
 * Keeps one Volley request queue for the whole SDK, built once when the class loads from
 * IMSSdk.context and IMSSdk.scheme. IMSSdk.init therefore has to run before any API class first
 * touches getInstance, and a later init doesn't rebuild the queue. For https, the queue trusts
 * only the CA certificate given to init and sets a browser-compatible hostname verifier on each
 * connection. For http, the default Volley stack is used.
 */
package cn.com.brivotia.mobile.android.network;

import android.content.Context;
import android.util.Base64;

import cn.com.brivotia.mobile.android.IMSSdk;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 请求队列管理
 */
public class RequestManager {

    /**
     * Creating the instance eagerly ties the queue's scheme and context to the moment this class
     * first loads.
     */
    private static RequestManager instance = new RequestManager();

    private RequestQueue requestQueue;

    private RequestManager() {
        requestQueue = createRequestQueue(IMSSdk.context);
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    private static RequestQueue createRequestQueue(Context context) {
        RequestQueue requestQueue;
        // The scheme is "https" only when init received a non-empty caCert.
        if ("https".equals(IMSSdk.scheme)) {
            SslHurlStack stack = new SslHurlStack(null, createSslSocketFactory());
            requestQueue = Volley.newRequestQueue(context, stack);
        } else {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * 以初始化时传入的CA证书创建SSLSocketFactory,失败时返回null
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLContext context = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // 初始化空的KeyStore
            keyStore.load(null);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // caCert is Base64 text. The decoded bytes must parse as one X.509 certificate, or a
            // CertificateException makes this method return null.
            Certificate caCert = cf.generateCertificate(new ByteArrayInputStream(Base64.decode(IMSSdk.caCert, Base64.DEFAULT)));
            keyStore.setCertificateEntry("CACert", caCert);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(keyStore);

            context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
        } catch (CertificateException | NoSuchAlgorithmException | IOException | KeyManagementException e) {
            e.printStackTrace();
            return null;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        }
        return context.getSocketFactory();
    }

    public void add(Request request) {
        requestQueue.add(request);
    }

    private static class SslHurlStack extends HurlStack {

        SslHurlStack(HurlStack.UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
            super(urlRewriter, sslSocketFactory);
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            // The cast holds because this stack is installed only when the scheme is https.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            // 设置自定义的主机名校验器
            connection.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return connection;
        }
    }

}
