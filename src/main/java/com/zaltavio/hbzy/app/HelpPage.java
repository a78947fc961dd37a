/*
 * Full-screen help overlay whose background is a raw image resource named by the launching intent;
 * a tap anywhere closes it with a fade, and Back closes it with a slide.
 */
package com.zaltavio.hbzy.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;

public class HelpPage extends MySecurityInterceptActivity {
	private View rootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_page);
		// 0 is the default when the extra is missing, so no image is decoded and the layout's own
		// background stays.
		int resId = getIntent().getIntExtra("com.zaltavio.hbzy.app.RESOURCEID", 0);
		rootView = findViewById(R.id.rootView);
		if(resId != 0){
			Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(
					resId));
			rootView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpPage.this.finish();
				// The transition override applies to the finish called just before it and replaces
				// the default exit animation.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
