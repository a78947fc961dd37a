package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/** A line-wrapping group of check boxes; tells its listener whenever a box changes. */
public class MultiCheckedAutofeedView extends AutolinefeedView implements CompoundButton.OnCheckedChangeListener {

	public interface CheckedChangeListener {
		void onCheckedChanged2();
	}

	private CheckedChangeListener listener;

	public MultiCheckedAutofeedView(Context context) {
		super(context);
	}

	public MultiCheckedAutofeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiCheckedAutofeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(CheckedChangeListener listener) {
		this.listener = listener;
	}

	public void setAllChecked(boolean checked) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CompoundButton) {
				((CompoundButton) child).setChecked(checked);
			}
		}
	}

	/** Checks exactly the boxes at the given positions. */
	public void setCheckedPositions(int[] positions) {
		// Clearing first fires the listener for every box that changes, and again for each box
		// then checked.
		setAllChecked(false);
		for (int position : positions) {
			// getChildAt gives null for positions out of range, and those are skipped.
			View child = getChildAt(position);
			if (child instanceof CompoundButton) {
				((CompoundButton) child).setChecked(true);
			}
		}
	}

	public boolean hasCheckedChild() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CompoundButton && ((CompoundButton) child).isChecked()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Every added box reports to this view, replacing any listener it had.
		if (child instanceof CompoundButton) {
			((CompoundButton) child).setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (listener != null) {
			// The callback carries no box or state.
			listener.onCheckedChanged2();
		}
	}
}
