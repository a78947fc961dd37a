package com.zaltavio.hbzy.chat.view.sortlistiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 排序列表上方的搜索框
 */
public class ClearEditText extends EditText {
    /**
     * Only the XML inflation constructor exists.
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
