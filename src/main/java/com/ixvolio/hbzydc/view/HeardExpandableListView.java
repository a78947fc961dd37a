package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/** An ExpandableListView that pins the group of its first visible row at the top (bound through the adapter's group view). */
public class HeardExpandableListView extends ExpandableListView {

	private View headerView;
	private boolean headerVisible;

	public HeardExpandableListView(Context context) {
		super(context);
	}

	public HeardExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeardExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHeaderView(View view, boolean visible) {
		headerView = view;
		headerVisible = visible;
		requestLayout();
	}

	private boolean bindHeader() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		// No header when none is set, it is hidden, there is no adapter or no rows are laid out
		// yet.
		if (headerView == null || !headerVisible || adapter == null || getChildCount() == 0) {
			return false;
		}
		long position = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(position);
		// A collapsed group has nothing below it, so it is not pinned.
		if (group < 0 || !isGroupExpanded(group)) {
			return false;
		}
		// Passes headerView as convertView, so it must be a view the adapter's getGroupView can
		// reuse.
		adapter.getGroupView(group, true, headerView, this);
		headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerView.layout(0, 0, getWidth(), headerView.getMeasuredHeight());
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the header covers the top rows.
		super.dispatchDraw(canvas);
		if (bindHeader()) {
			headerView.draw(canvas);
		}
	}
}
