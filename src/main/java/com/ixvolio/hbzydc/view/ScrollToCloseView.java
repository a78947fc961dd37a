package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** The blank area beside a sliding panel: a scroll on it tells the listener, which closes the panel. */
public class ScrollToCloseView extends View {

	public interface ScrollCloseListener {
		void onScrolled(float distanceX, float distanceY);
	}

	private ScrollCloseListener listener;
	private final GestureDetector detector;

	public ScrollToCloseView(Context context) {
		this(context, null);
	}

	public ScrollToCloseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listener is read when the scroll happens, so setting it after construction still
		// takes effect.
		detector = new GestureDetector(context, new ScrollGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down keeps the gesture. Otherwise this view would get no
				// further events and onScroll would never fire.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (listener != null) {
					// Distances are the previous position minus the new one, so they are positive
					// when the finger moves left or up.
					listener.onScrolled(distanceX, distanceY);
				}
				return true;
			}
		});
	}

	public void setOnscrollListener(ScrollCloseListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
