/*
 * Configures a Cordova web view for a WebActivity when it runs on the system WebView engine. It
 * enables the crash reporter's JavaScript monitor, clears stored history, cache and form data,
 * turns off caching and installs a client. The client intercepts two URL schemes, to close the
 * activity or to open a knowledge detail. It also cancels loads on SSL errors and logs the current
 * location after each page finishes.
 */
package com.zaltavio.hbzy;

import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.bugly.crashreport.CrashReport;
import com.zaltavio.hbzy.knowledge.KnowledgeDetailService;
import com.zaltavio.hbzy.location.LocationResult;
import com.zaltavio.hbzy.location.LocationService;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class WebViewSetup {

    private final WebActivity activity;

    public WebViewSetup(WebActivity activity) {
        this.activity = activity;
    }


    public void configure(CordovaWebView cordovaWebView) {
        View view = cordovaWebView.getView();
        CordovaWebViewEngine engine = cordovaWebView.getEngine();
        // Other engines or views are left unchanged.
        if (view instanceof SystemWebView && engine instanceof SystemWebViewEngine) {
            SystemWebView systemWebView = (SystemWebView) view;
            SystemWebViewEngine systemWebViewEngine = (SystemWebViewEngine) engine;
            setupWebView(systemWebView, systemWebViewEngine);
        }
    }

    private void setupWebView(SystemWebView systemWebView, SystemWebViewEngine engine) {
        CrashReport.setJavascriptMonitor(systemWebView, true);
        clearWebView(systemWebView);
        systemWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        systemWebView.setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                timber.log.Timber.d("shouldOverrideUrlLoading: url:" + url);
                // URLs handled here are consumed; all others fall back to Cordova's default
                // handling.
                if (url != null && handleUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                timber.log.Timber.d("onPageFinished " + url);
                // The location may be null when none is known; it is only logged.
                LocationResult locationResult = LocationService.getInstance().getLocation();
                if (locationResult != null) {
                    timber.log.Timber.d("current location:" + locationResult.getAddress());
                }

            }
        });
    }

    private void clearWebView(SystemWebView webView) {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();
        }
    }

    private boolean handleUrl(String url) {
        if (url.contains("back://")) {
            activity.finish();
            return true;
        }

        String kcPrefix = "kclistcellclick://?docid=";
        if (url.startsWith(kcPrefix)) {
            String docId = url.substring(kcPrefix.length());
            if (!TextUtils.isEmpty(docId)) {
                KnowledgeDetailService.getInstance().openDetail(activity, docId);
                return true;
            }
        }

        return false;
    }


}
