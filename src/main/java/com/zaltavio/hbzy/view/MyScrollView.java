/*
 * A ScrollView that ignores multi-touch gestures and swallows exceptions thrown by the default
 * touch handling. It also tells an optional listener each time it is asked whether to intercept a
 * touch.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private ScrollTouchListener listener;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	public void setListener(ScrollTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Two or more pointers return false, so the gesture is not consumed here.
		if (ev.getPointerCount() > 1) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Called before the pointer check, so the listener fires for multi-touch events too.
		if (listener != null)
			listener.onTouchIntercepted();
		if (ev.getPointerCount() > 1) {
			return false;
		}

		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public interface ScrollTouchListener {
		public void onTouchIntercepted();
	}
}
