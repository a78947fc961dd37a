/*
 * Shows HTML strings in a WebView with scroll bars hidden, no caching, zoom and long-press off,
 * and JavaScript off by default. When the first boolean of the HtmlContentView styleable
 * attributes is true, it turns JavaScript on and exposes a JsBridge object to pages as htmlApi. It
 * also hands every link navigation to an external ACTION_VIEW activity and, after each page
 * finishes loading, injects a script that wires image clicks to that bridge. Callers pass markup
 * to loadHtml.
 */
package com.zaltavio.hbzy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltavio.hbzy.R;

public class HtmlContentView extends WebView {
	public HtmlContentView(Context context) {
		super(context);
		// Built from code there are no attributes, so JavaScript stays off and no bridge or image
		// script is set up.
		applySettings(null);
	}

	public HtmlContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySettings(attrs);
	}

	public HtmlContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applySettings(attrs);
	}

	private void applySettings(AttributeSet attrs) {
		// 滚动条相关设置
		setVerticalScrollBarEnabled(false);
		setVerticalScrollbarOverlay(false);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setLongClickable(false);

		// 其他设置
		WebSettings settings = getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setBuiltInZoomControls(false);

		if (attrs != null) {
			// Only index 0 of the styleable is read, and it defaults to false when the attribute
			// is absent.
			TypedArray ta = getContext().getResources().obtainAttributes(attrs, R.styleable.HtmlContentView);

			// 读取是否点击图片放大相关的配置
			boolean enableShowImageView = ta.getBoolean(0, false);
			if (enableShowImageView) {
				enableJavascript();
			}

			// The TypedArray must be recycled once read.
			ta.recycle();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void enableJavascript() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);

		addJavascriptInterface(new JsBridge(), "htmlApi");
		// This client is installed only on the JavaScript branch, so views without the attribute
		// keep the default link handling.
		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every URL the page tries to open goes to the system as ACTION_VIEW, and
				// returning true stops this view from loading it, so the page that holds the
				// bridge is never replaced.
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); // 链接不在带 htmlApi 的本页打开

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The script collects the src of each img and each input of type image with a
				// non-empty src, in document order. It sets onclick on every img and on those
				// image inputs, so a click passes the clicked src and the whole list to
				// htmlApi.showImages.
				runJavascript(view, "" + "\n\n" + // 得到当前页面的所有图片地址
						"    function getAllImages() {\n" + "        var all = [];\n" + "\n" + "        var current = 0;\n"
						+ "\n" + "        var images = document.getElementsByTagName(\"img\");\n"
						+ "        for (var i = 0; i < images.length; i++) {\n" + "            var tmp = images[i];\n"
						+ "            if (tmp.src !== \"\") {\n" + "                all[current] = tmp.src;\n"
						+ "                current++\n" + "            }\n" + "        }\n" + "\n"
						+ "        var inputs = document.getElementsByTagName(\"input\");\n"
						+ "        for (var j = 0; j < inputs.length; j++) {\n" + "            var tmp = inputs[j];\n"
						+ "            if (tmp.type === \"image\" && tmp.src !== \"\") {\n"
						+ "                all[current] = tmp.src;\n" + "                current++\n"
						+ "            }\n" + "        }\n" + "\n" + "        return all\n" + "    }\n" + "\n"
						+ "    function addClickEvent2ImageTags() {\n"
						+ "        var images = document.getElementsByTagName(\"img\");\n"
						+ "        for (var i = 0; i < images.length; i++) {\n" + "            var img = images[i];\n"
						+ "            img.onclick = function () {\n"
						+ "                window.htmlApi.showImages(this.src, getAllImages());\n" + "            }\n"
						+ "        }\n" + "\n"
						+ "        var inputs = document.getElementsByTagName(\"input\");\n"
						+ "        for (var j = 0; j < inputs.length; j++) {\n" + "            var tmp = inputs[j];\n"
						+ "            if (tmp.type === \"image\" && tmp.src !== \"\") {\n"
						+ "                tmp.onclick = function () {\n"
						+ "                    window.htmlApi.showImages(this.src, getAllImages());\n"
						+ "                }\n" + "            }\n" + "        }\n" + "    }\n" + "\n"
						+ "    addClickEvent2ImageTags();\n        ");
			}
		});
	}

	private void runJavascript(WebView webView, String js) {
		if (!TextUtils.isEmpty(js)) {
			// A javascript: URL runs the code inside the current page, and empty strings are
			// skipped.
			webView.loadUrl("javascript:" + js);
		}
	}

	/**
	 * 显示HTML文本
	 */
	public void loadHtml(String content) {
		if (!TextUtils.isEmpty(content)) {
			// Null or empty content is ignored, leaving whatever was shown before.
			loadDataWithBaseURL("", content, "text/html", "utf-8", null);
		}
	}
}
