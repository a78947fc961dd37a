package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/** A HorizontalScrollView that tells its followers (the table's rows) where it has scrolled to. */
public class MyHScrollView extends HorizontalScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Each added listener stays registered for the life of the view. Adding the same listener
	 * twice means it is called twice.
	 */
	private final ArrayList<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addOnScrollChangedListener(OnScrollChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base view handles the scroll first. Then every follower gets the same new and old
		// offsets, in the order they were added.
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollChangedListener listener : listeners) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
