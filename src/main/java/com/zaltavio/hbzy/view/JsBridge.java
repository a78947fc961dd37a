package com.zaltavio.hbzy.view;

import android.webkit.JavascriptInterface;

import com.zaltavio.hbzy.home.config.HomeConfigNavigator;

import java.util.Arrays;
import java.util.List;

/**
 * HtmlContentView 页面里的 window.htmlApi：点击正文图片时预览页面上的全部图片
 */
class JsBridge {

    /**
     * Called from page JavaScript, not on the UI thread. An unknown current image opens the
     * preview at the first image.
     */
    @JavascriptInterface
    public void showImages(String current, String[] images) {
        if (images == null || images.length == 0) {
            return;
        }
        List<String> urls = Arrays.asList(images);
        HomeConfigNavigator.previewPhotos(Math.max(0, urls.indexOf(current)), urls);
    }
}
