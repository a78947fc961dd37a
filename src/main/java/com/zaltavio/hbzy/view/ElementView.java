/*
 * Plain LinearLayout subclass with only the two standard constructors and no behaviour of its own.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ElementView extends LinearLayout{

	public ElementView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public ElementView(Context context) {
		super(context);
	}

}
