package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

/**
 * 表单中一个栏目的栏目头：栏目名称，与上一栏目之间的分隔线
 */
public class ColumnHeard extends LinearLayout {

	public ColumnHeard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Requires R.id.title and R.id.line_top among the children; otherwise findViewById returns
	 * null.
	 */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	public void setLineHide(boolean isHide) {
		findViewById(R.id.line_top).setVisibility(isHide ? GONE : VISIBLE);
	}
}
