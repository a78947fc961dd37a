/*
 * Shows the feature-introduction page in a WebView. onCreate sets up the view and asks a
 * HelpPicLoader, built with this activity, for content keyed by the current user's uid, then shows
 * a progress bar. showUrl ends that wait: it hides the bar and loads the address it is given.
 */
package com.zaltavio.hbzy.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;

public class FunctionActivity extends MySecurityInterceptActivity implements View.OnClickListener {
	private HelpPicLoader dataLoader;
	private WebView webView;
	private ProgressBar progressBar;
	private Button backButton;
	private TextView titleView;
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataLoader = new HelpPicLoader(this);
		setContentView(R.layout.function_layout);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
		titleView.setText("功能与介绍");
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.functionwebview);
		// JavaScript and file access are off. Pinch zoom works without on-screen zoom buttons, and
		// the wide viewport with overview mode fits the page width to the screen.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(false);
		settings.setAllowFileAccess(false);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		currentUser = RememberedUserAgent.getInstance(this).getUser();
		dataLoader.sendPicForHelp(currentUser.getUid());
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.finish();
		}
	}

	/**
	 * Always hides the progress bar and reveals the WebView. For a null or empty url nothing is
	 * loaded and the view stays blank.
	 */
	public void showUrl(String url) {
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}
}
