/*
 * ImageView that can be built from XML, with an imageTag string read through getIamgeTag. The init
 * method run by the constructor has an empty body.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AttachmentImageView extends ImageView{
	private String imageTag;

	public AttachmentImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
	}

	public String getIamgeTag() {
		return imageTag;
	}
}
