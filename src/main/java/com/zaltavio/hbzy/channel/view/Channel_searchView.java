/*
 * Search box that inflates its own layout in the constructor. When its button is pressed, it hands
 * the current input text to a SearchListener.
 */
package com.zaltavio.hbzy.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltavio.hbzy.R;

public class Channel_searchView extends LinearLayout implements View.OnClickListener {
    private EditText searchInput;
    private Button searchButton;
    private SearchListener listener;

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public Channel_searchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent so it can be added below with explicit params: full width, and
        // a height that wraps the content.
        View v = inflate(context, R.layout.channel_search_view, null);
        searchInput = (EditText) v.findViewById(R.id.edt_search_input);
        searchButton = (Button) v.findViewById(R.id.btn_search_view);

        searchButton.setOnClickListener(this);

        addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search_view) {
            if (null != listener) {
                // The text is passed exactly as typed, with no trimming, so an empty field gives
                // an empty keyword.
                listener.onSearch(searchInput.getText().toString());
            }
        }
    }

    public interface SearchListener {
        void onSearch(String keyword);
    }
}
