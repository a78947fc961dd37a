package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/** A line-wrapping group of radio buttons of which one is checked at a time. */
public class SingleCheckedAutolinefeedView extends AutolinefeedView implements CompoundButton.OnCheckedChangeListener {

	public interface CheckedIdListener {
		void onCheckedIdChanged(SingleCheckedAutolinefeedView view, int checkedId);
	}

	/**
	 * This is NO_ID until a button is checked, and again after removeAllViews.
	 */
	private int checkedId = View.NO_ID;
	private CheckedIdListener listener;
	private boolean updating;

	public SingleCheckedAutolinefeedView(Context context) {
		super(context);
	}

	public SingleCheckedAutolinefeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleCheckedAutolinefeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCheckedChangeListener(CheckedIdListener listener) {
		this.listener = listener;
	}

	public int getCheckedId() {
		return checkedId;
	}

	/** Checks the button at the given position. */
	public void setChecked(int position) {
		// A position with no child is ignored.
		View child = getChildAt(position);
		if (child != null) {
			check(child.getId());
		}
	}

	/** Checks the button with the given id. */
	public void check(int id) {
		// An id that is not found, or that is not a CompoundButton, is ignored. Checking a button
		// leads to onCheckedChanged, which unchecks the others.
		View child = findViewById(id);
		if (child instanceof CompoundButton) {
			((CompoundButton) child).setChecked(true);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) child;
			// checkedId and check(id) rely on each button having its own id, so an id is generated
			// only when the button has none.
			if (button.getId() == View.NO_ID) {
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(this);
			// A button that is added already checked becomes the single checked one, and the
			// buttons added earlier are unchecked.
			if (button.isChecked()) {
				onCheckedChanged(button, true);
			}
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		checkedId = View.NO_ID;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The updating flag stops the setChecked(false) calls below from re-entering this method.
		// Unchecking never changes checkedId.
		if (updating || !isChecked) {
			return;
		}
		updating = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != button && child instanceof CompoundButton) {
				((CompoundButton) child).setChecked(false);
			}
		}
		updating = false;
		checkedId = button.getId();
		if (listener != null) {
			listener.onCheckedIdChanged(this, checkedId);
		}
	}
}
