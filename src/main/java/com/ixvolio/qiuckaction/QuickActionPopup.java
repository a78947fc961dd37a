package com.ixvolio.qiuckaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixvolio.hbzydc.R;

/**
 * A drop-down popup whose content is R.layout.quick_action_popup; subclasses add their views to R.id.content_layout.
 */
public class QuickActionPopup extends PopupWindow {

	private final Context context;

	public QuickActionPopup(Context context) {
		super(context);
		this.context = context;
		setContentView(View.inflate(context, R.layout.quick_action_popup, null));
		// The popup is as wide as the window it is shown in, and as tall as its content.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is what lets outside touches and the back key dismiss a
		// PopupWindow on older platforms.
		setBackgroundDrawable(new ColorDrawable(0));
		// Being focusable lets the back key reach the popup and lets the views inside take input.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public Context getContext() {
		return context;
	}

	public int getScreenWidth() {
		// This is the current display width in pixels.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Shows the popup below the anchor view. */
	public void showAt(View anchor) {
		showAsDropDown(anchor);
	}

	/** Shows the popup below the anchor view. */
	public void showBelow(View anchor) {
		showAsDropDown(anchor);
	}
}
