package com.zaltavio.hbzy;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The web view's icon database, which Robolectric's WebView provider lacks (it throws): as in Android's
 * Chromium WebView since API 18, an icon database that keeps nothing.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

    @Implementation
    protected static WebIconDatabase getInstance() {
        // Each call returns a new instance whose methods do nothing: no icon is stored or
        // requested, and no listener is ever called.
        return new WebIconDatabase() {
            public void open(String path) {
            }

            public void close() {
            }

            public void removeAllIcons() {
            }

            public void requestIconForPageUrl(String url, IconListener listener) {
            }

            public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
            }

            public void retainIconForPageUrl(String url) {
            }

            public void releaseIconForPageUrl(String url) {
            }
        };
    }
}
