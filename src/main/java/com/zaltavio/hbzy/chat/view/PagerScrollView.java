package com.zaltavio.hbzy.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that takes over a touch gesture only when its own logic wants it and the movement is
 * at least as vertical as it is horizontal. Mostly horizontal drags therefore stay with child
 * views, such as a horizontally paging child.
 */
public class PagerScrollView extends ScrollView {

	private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// For example, dx 10 and dy 10 count as vertical, so the ScrollView may intercept,
			// while dx 10 and dy 5 do not.
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				return true;
			}
			return false;
		}
			
	}
	
	private GestureDetector gestureDetector;
	
	public PagerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		gestureDetector = new GestureDetector(getContext(),
				new ScrollGestureListener());
		 // Setting the fading edge length to zero removes the faded top and bottom edges.
		 this.setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because of the short-circuit &&, the gesture detector only sees events for which the
		// ScrollView's own check already returned true.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}
}
