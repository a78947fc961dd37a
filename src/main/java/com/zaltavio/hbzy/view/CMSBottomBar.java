package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

/** The bottom bar of the contact pickers and document lists: a search and a refresh button. */
public class CMSBottomBar extends LinearLayout {

    public interface BottomBarListener {
        void onSearch();

        void onRefresh();
    }

    private final TextView refreshButton;
    private BottomBarListener listener;

    public CMSBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Search comes first and refresh second. Each gets an equal share of the width (width 0,
        // weight 1).
        TextView searchButton = addButton(context, R.string.cms_bottom_bar_search);
        refreshButton = addButton(context, R.string.cms_bottom_bar_refresh);
        // Clicks before setlistener is called do nothing.
        searchButton.setOnClickListener(v -> {
            if (listener != null) listener.onSearch();
        });
        refreshButton.setOnClickListener(v -> {
            if (listener != null) listener.onRefresh();
        });
    }

    private TextView addButton(Context context, int text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setRefreshButtonVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the search button widens to fill the whole bar.
        refreshButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setlistener(BottomBarListener listener) {
        this.listener = listener;
    }
}
