/*
 * Hosts a grid of shortcut entries and a container that shows one settings panel at a time. setup
 * fills the grid from the given app list and shows the email panel. Tapping grid position 0, 1 or
 * 2 swaps the container to the email, contact or IM panel. Each panel is inflated and initialised
 * on first use, then reused, so its state survives switching away and back.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixmelor.android.apps.AppInstallInfo;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.main.adapter.AppGridAdapter;

import java.io.InputStream;
import java.util.List;

public class MainShortCut extends RelativeLayout implements View.OnClickListener {
	private GridView shortcutGrid = null;
	private AppGridAdapter adapter = null;
	/**
	 * Starts at 0 to match the email panel that setup shows first, so a first tap on position 0
	 * does nothing.
	 */
	private int selectedIndex = 0;

	private ContactSettingView contactView;
	private EmailSettingView emailView;
	private IMSettingView imView;
	private LinearLayout shortcutContainer;

	/**
	 * Only this constructor sets the bitmap background.
	 */
	public MainShortCut(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupBackground();
	}

	public MainShortCut(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainShortCut(Context context) {
		super(context);
	}

	public void setup(List<AppInstallInfo> appinfos) {
		shortcutGrid = (GridView) findViewById(R.id.shortcutgridview);
		adapter = new AppGridAdapter(getContext(), appinfos);
		shortcutGrid.setAdapter(adapter);
		shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> gdv, View view, int position, long id) {
				// A repeated tap on the current entry returns early, so the same panel is not
				// removed and re-added.
				if (selectedIndex == position)
					return;
				selectedIndex = position;
				// Positions beyond 2 update selectedIndex but leave the container unchanged.
				switch (position) {
				case 0:
					// Clearing first keeps one panel shown and detaches the cached view, because
					// adding a view that already has a parent throws.
					shortcutContainer.removeAllViews();
					shortcutContainer.addView(getEmailView());
					break;
				case 1:
					shortcutContainer.removeAllViews();
					shortcutContainer.addView(getContactView());
					break;
				case 2:
					shortcutContainer.removeAllViews();
					shortcutContainer.addView(getIMSettingView());
					break;
				}
			}
		});

		// Initialize setting views
		shortcutContainer = (LinearLayout) findViewById(R.id.shortcut);
		// Assigned after the listener is set, but taps can only arrive after setup returns, so the
		// container is ready by then.
		shortcutContainer.addView(getEmailView());
	}

	private ContactSettingView getContactView() {
		if (contactView == null) {
			// Inflated without a parent, so the container supplies its layout params when it is
			// added.
			contactView = (ContactSettingView) View.inflate(getContext(), R.layout.contact_setting_view, null);
			contactView.initCallSwitch();
		}

		return contactView;
	}

	private EmailSettingView getEmailView() {
		if (emailView == null) {
			emailView = (EmailSettingView) View.inflate(getContext(), R.layout.email_setting_view, null);
			emailView.setupViews();
		}

		return emailView;
	}

	private IMSettingView getIMSettingView() {
		if (imView == null) {
			imView = (IMSettingView) View.inflate(getContext(), R.layout.im_setting_view, null);
			imView.initialize();
		}

		return imView;
	}

	private void setupBackground() {
		// The bg drawable is decoded from its raw stream into one full-size bitmap.
		InputStream is = getResources().openRawResource(R.drawable.bg);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
		this.setBackgroundDrawable(bd);
	}

	@Override
	public void onClick(View v) {
	}

}
