/*
 * Abstract LinearLayout base whose two constructors only pass the context, and optionally the XML
 * attributes, to the parent.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbstractColumnView extends LinearLayout{

    public AbstractColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractColumnView(Context context) {
        super(context);
    }
}
