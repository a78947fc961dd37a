/*
 * Clickable image span that forwards click and long-click to an optional ImageActionListener. With
 * no listener set, both calls do nothing.
 */
package com.zaltavio.hbzy.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ListenerImageSpan extends ClickableImageSpan {
	ImageActionListener listener;
	public ListenerImageSpan(Drawable d) {
		super(d);
	}
	public ListenerImageSpan(Context context, Bitmap b) {
		super(context, b);
	}
	@Override
	public void onClick(View v) {
		if(listener != null){
			listener.onImageClick();
		}
	}
	@Override
	public void onLongClick(View v){
		if(listener != null){
			listener.onImageLongClick();
		}
	}
	public void setListener(ImageActionListener listener){
		this.listener = listener;
	}
}
