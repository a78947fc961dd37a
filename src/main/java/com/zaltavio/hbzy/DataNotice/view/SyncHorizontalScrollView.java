/*
 * A HorizontalScrollView that copies its own scroll offset onto one linked view, so two panes
 * scroll together.
 */
package com.zaltavio.hbzy.DataNotice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SyncHorizontalScrollView extends HorizontalScrollView {

	/**
	 * The linked view; while it is null, scrolling is not mirrored.
	 */
	private View scrollView;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 当手动拖动 HorizontalScrollView时 让对应的另一个HorizontalScrollView
		// 也相应的滑动同样长度
		
		super.onScrollChanged(l, t, oldl, oldt);
		// Both x and y offsets are copied through scrollTo on every scroll change.
		if (scrollView != null) {
			scrollView.scrollTo(l, t);
		}
	}

	public void setScrollView(View v) {
		this.scrollView = v;
	}
}
