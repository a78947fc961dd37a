package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Holds the filter modules of a report and shows one of them at a time. */
public class ModulesView extends FrameLayout {

	private int currentItem = 0;

	public ModulesView(Context context) {
		super(context);
	}

	public ModulesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModulesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// A child is visible only if it lands at currentItem. All others are GONE.
		child.setVisibility(indexOfChild(child) == currentItem ? View.VISIBLE : View.GONE);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Reset so the next first child added is shown.
		currentItem = 0;
	}

	public void setcurrentItem(int position) {
		// A position out of range hides every child.
		currentItem = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
		}
	}
}
