package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;

/**
 * 行业数据的一行：名称与数值
 */
public class ProductionItemView extends LinearLayout {

    public ProductionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The inflated layout must contain TextViews with the ids label and value, or this throws.
     */
    public void setTexts(String label, String value) {
        ((TextView) findViewById(R.id.label)).setText(label);
        ((TextView) findViewById(R.id.value)).setText(value);
    }
}
