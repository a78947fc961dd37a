package com.zaltavio.hbzy.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltavio.hbzy.R;

public class SearchView extends LinearLayout implements View.OnClickListener {
    private EditText searchInput;
    private Button hideButton;
    private Button moreButton;
    private SearchListener listener;
    private InputMethodManager inputMethodManager;


    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public SearchView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 设置搜索监听.
     * @param listener the listener which you passed in.
     */
    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View searchView = inflate(context, R.layout.search_view, null);
        searchInput = (EditText)searchView.findViewById(R.id.search_condition_input);
        hideButton = (Button) searchView.findViewById(R.id.hide_search_view);
        hideButton.setOnClickListener(this);
        moreButton = (Button)searchView.findViewById(R.id.more_search_view);
        moreButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onSearch(searchInput.getText().toString());
                }
            }
        });

        searchInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (listener != null) {
                        listener.onSearch(searchInput.getText().toString());

                    }
                    return true;
                }
                return false;
            }
        });

        addView(searchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置更多按钮是否显示
     *
     * @param visibility
     */
    public void setMoreButtonVisibility(int visibility) {
        moreButton.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hide_search_view:
                setViewVisibility(false);
                if (listener != null) {
                    listener.onHide();
                }
                break;
            case R.id.more_search_view:
                if (listener != null) {
                    listener.onMoreClick();
                }
                break;
        }
    }

    public void clearText(){
        searchInput.setText("");
    }

    /**
     * 设置当前View的显示和隐藏.
     * @param visible true代表显示，false代表隐藏
     */
    public void setViewVisibility(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
            searchInput.requestFocus();
            inputMethodManager.showSoftInput(searchInput, 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            setVisibility(GONE);
        }
    }

    public interface SearchListener {
        /**
         * 隐藏搜索View的回调函数.
         */
        void onHide();

        /**
         * 搜索提交内容后的回调函数.
         * @param searchCondition 搜索输入框中的搜索条件，如果为空，则代表搜索框的内容已清空
         */
        void onSearch(String searchCondition);

        /**
         * 更多按钮点击事件
         */
        void onMoreClick();
    }
}
