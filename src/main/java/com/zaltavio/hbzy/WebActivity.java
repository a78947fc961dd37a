/*
 * Cordova-based screen that loads a URL passed through open's intent extras, inside a layout
 * holding a status bar strip, a hidden action bar and the web view. onCreate initialises Cordova,
 * reads the extras, configures the web view and then loads. A delivered new intent replaces the
 * extras and reloads with history cleared.
 */
package com.zaltavio.hbzy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltavio.hbzy.utils.StatusBarUtils;

import org.apache.cordova.CordovaActivity;

public class WebActivity extends CordovaActivity {
	private String title;
	private String url;
	protected WebViewSetup pageBridge;
	private View fakeStatusBar, actionBarView; // the bars above the page: res/layout/activity_web.xml

	public static void open(Activity activity, String title, String url)
	{
		// An empty or null url starts nothing.
		if(TextUtils.isEmpty(url))
			return;
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("URL", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        pageBridge = new WebViewSetup(this);
        // initViews runs super.init, which calls createViews below; configuring appView relies on
        // that order.
        pageBridge.configure(appView);
        actionBarView.setVisibility(isActionBarVisible()?View.VISIBLE:View.GONE);
        loadStartUrl();
    }

	@Override
	protected void createViews() {
		setContentView(R.layout.activity_web);
		fakeStatusBar = findViewById(R.id.fakeStatusBar);
		actionBarView = findViewById(R.id.actionBarView);
		((ViewGroup) findViewById(R.id.webContainer)).addView(appView.getView());
	}

	private void loadStartUrl() {
		if(!TextUtils.isEmpty(url)) {
			if (appView != null) {
				appView.clearHistory();
			}
			loadUrl(url);
		}
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("TITLE");
			url = intent.getStringExtra("URL");
		}
	}

	private void initViews() {
		super.init();

		// fakeStatusBar is set by createViews during super.init, so this check has to come after
		// it.
		if (fakeStatusBar != null) {
			StatusBarUtils.setStatusBarColor(fakeStatusBar, Color.rgb(0xf7, 0xf7, 0xf8), true);
		}

		readIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readIntent();
		loadStartUrl();
	}

	private boolean isActionBarVisible() {
		return false;
	}
}
