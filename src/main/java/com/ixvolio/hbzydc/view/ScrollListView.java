package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A ListView whose touches also scroll the table head's MyHScrollView, so all rows scroll sideways together. */
public class ScrollListView extends ListView {

	private MyHScrollView hScrollView;

	public ScrollListView(Context context) {
		super(context);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHScrollView(MyHScrollView hScrollView) {
		this.hScrollView = hScrollView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no head view set, touches only scroll the list. The head gets the event first, and
		// the list then handles it too, so vertical scrolling still works.
		if (hScrollView != null) {
			hScrollView.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}
}
