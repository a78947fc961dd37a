/*
 * Abstract ImageSpan that adds click and long-click hooks for subclasses to implement. ImageSpan
 * itself never calls them, so the code that finds the tapped span has to invoke them.
 */
package com.zaltavio.hbzy.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

abstract public class ClickableImageSpan extends ImageSpan {
	public ClickableImageSpan(Drawable d) {
		super(d);
	}
	public ClickableImageSpan(Context context, Bitmap b) {
		super(context, b);
	}
	abstract public void onClick(View v);
	abstract public void onLongClick(View v);
}
