/*
 * Shows the app-customisation screen: it inflates its layout and titles the top bar, whose help
 * button does nothing and whose back button closes the screen with a slide transition.
 */
package com.zaltavio.hbzy.chat.activity;

import android.os.Bundle;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.connect.BaseActivity;
import com.zaltavio.hbzy.view.TopBar;

/**
 * 应用定制页面
 */
public class RedactAppActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redactapp);
		initViews();
	}

	private void initViews() {
		TopBar topbar = (TopBar) findViewById(R.id.top_bar);
		topbar.setPageTitle("应用定制");
		topbar.setTopBarListener(new TopBar.TopBarListener() {
			@Override
			public void onHelp() {
			}

			@Override
			public void onBack() {
				RedactAppActivity.this.finish();
				// Called right after finish, so the exit slides in from the left and out to the
				// right instead of using the default animation.
				RedactAppActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
	}

	
}
