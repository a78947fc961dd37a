package com.ixvolio.hbzydc.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** A vertical wheel of items: the current one in the middle, dragging up or down moves to the next or previous. */
public class WheelView extends View {

	/**
	 * Five rows are shown: the current item and two on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * This is in pixels. Rows are twice this tall and the preferred width is four times it, so a
	 * change needs requestLayout.
	 */
	public int textSize = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic;
	private String label;
	private float lastY;
	private float dragged;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// This keeps currentItem inside the new adapter. An empty adapter leaves it at 0, and no
		// change event is sent.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Negative indexes wrap too. With 12 items, -1 becomes 11 and 12 becomes 0.
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	private int itemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is 4 × textSize wide and five rows tall. With 24, that is 96 by 240
		// pixels.
		int width = resolveSize(textSize * 4, widthMeasureSpec);
		int height = resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		float centerY = getHeight() / 2f;
		// Integer division gives offsets -2 to 2.
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (index < 0 || index >= count) {
				if (!cyclic) {
					continue;
				}
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (offset == 0 && label != null) {
				// Only the centre row carries the label.
				text = text + label;
			}
			paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			// Adding a third of textSize lowers the baseline so the text sits roughly centred in
			// its row.
			canvas.drawText(text, getWidth() / 2f, centerY + offset * itemHeight() + textSize / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			// This stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// The total is positive when the finger moves up, which steps to the next item.
			dragged += lastY - event.getY();
			lastY = event.getY();
			// Each full row height dragged moves one item, and the remainder carries over. With
			// textSize 24, a 100-pixel drag moves two items and keeps 4 pixels.
			while (Math.abs(dragged) >= itemHeight()) {
				int step = dragged > 0 ? 1 : -1;
				setCurrentItem(currentItem + step);
				dragged -= step * itemHeight();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
