package com.zaltavio.hbzy.view.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** One action of a row's swipe menu: a titled button of its width and background. */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int width;
    private int id;
    private String title;
    private int titleColor;
    private int titleSize;
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        // The width is in pixels, and the menu's width is the sum of its items' widths. An item of
        // width 0 takes no room.
        this.width = width;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    /** In sp. */
    public void setTitleSize(int size) {
        this.titleSize = size;
    }

    /**
     * 0 means no icon. An icon is drawn above the title.
     */
    public void setIcon(int resId) {
        this.icon = resId;
    }

    /**
     * A new view is made on each call, so each menu rebuild gets new buttons.
     */
    TextView createView() {
        TextView view = new TextView(context);
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        view.setBackground(background);
        view.setText(title);
        view.setTextColor(titleColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        if (icon != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        return view;
    }

    int getWidth() {
        return width;
    }
}
