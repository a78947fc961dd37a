/*
 * Row with an icon, a label and a divider, found by id once inflation ends; setLineVisibility and
 * bind need onFinishInflate to have run.
 */
package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;

public class AssociateItemView extends LinearLayout {

	private ImageView icon; private View divider; private TextView label;

	public AssociateItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public AssociateItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AssociateItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (ImageView)findViewById(R.id.image);
		label = (TextView)findViewById(R.id.text01);
		divider = findViewById(R.id.line);
	}

	public void setLineVisibility(int visibility) {
		divider.setVisibility(visibility);
	}

	/**
	 * An icon id of 0 hides the icon but keeps its space; a nonzero id sets the image without
	 * restoring visibility, so a row hidden before stays hidden.
	 */
	public void bind(int icon, String access) {
		if (icon == 0) {
			this.icon.setVisibility(INVISIBLE);
		} else {
			this.icon.setImageResource(icon);
		}
		label.setText(access);
	}
}
