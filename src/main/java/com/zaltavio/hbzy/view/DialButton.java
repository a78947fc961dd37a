/*
 * Dial pad button whose text is a left label drawn one and a half times larger, followed by a
 * right label. The left label is kept as the value the button enters. Labels come from the
 * leftText and rightText attributes, whose ids are resolved by name at runtime.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixmelor.android.util.ResourceUtil;

import org.apache.commons.lang.StringUtils;

public class DialButton extends Button {
	private String number;
	
	public DialButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}
	
	public DialButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}
	
	public DialButton(Context context) {
		super(context);
		applyAttributes(context, null);
	}
	
	private void applyAttributes(Context context, AttributeSet attrs){
		if(attrs != null){
			int[] iArray = new int[]{
				ResourceUtil.getResourceId(context, "leftText", "attr"),
				ResourceUtil.getResourceId(context, "rightText", "attr")
			};
			// Indexes 0 and 1 of the typed array follow the order of iArray: left, then right.
			TypedArray ta = context.obtainStyledAttributes(attrs, iArray);
			setLabels(ta.getString(0),ta.getString(1));
		}
		// The background is set on every constructor path, including when no attributes are given.
		setBackgroundResource(ResourceUtil.getResourceId(context, "dial_button_background", "drawable"));
	}
	
	public void setLabels(String leftLabel, String rightLabel){
		// defaultString turns null into "", so after this call getNumber never returns null. For
		// example, left "2" and right "ABC" show "2ABC" with "2" enlarged. With an empty left
		// label no span is applied.
		leftLabel = StringUtils.defaultString(leftLabel);
		rightLabel = StringUtils.defaultString(rightLabel);
		number = leftLabel;
		SpannableString labels = new SpannableString(leftLabel + rightLabel);
		if(leftLabel.length() != 0){
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
			labels.setSpan(sizeSpan,0, leftLabel.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(labels);
	}

	public String getNumber() {
		return number;
	}
}
