/*
 * Compound search bar that inflates a layout holding a text field plus clear and cancel buttons,
 * and forwards user actions to one optional SearchListener. Typing shows the clear button while
 * the field is non-empty and reports the whole current text after every edit. The clear button
 * reports onClear and hides itself, and cancel reports onCancel; with no listener set, typing and
 * clicks just update the clear button.
 */
package com.zaltavio.hbzy.chat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltavio.hbzy.R;

public class ChatSearchView extends LinearLayout implements View.OnClickListener {
    private SearchListener searchListener;
    private EditText searchInput;
    private Button deleteButton;
    private Button cancelButton;

    public ChatSearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public ChatSearchView(final Context context) {
        super(context);
        this.initView(context);
    }

    public void setSearchListener(final SearchListener listener) {
        this.searchListener = listener;
    }

    /**
     * Both constructors run this, and the listener is attached afterwards, so text changes during
     * inflation reach no listener.
     */
    public void initView(final Context context) {
        @SuppressLint("InflateParams") final View mainView = View.inflate(context,
                R.layout.im_chat_searchview, null);
        this.searchInput = (EditText) mainView.findViewById(R.id.edt_search_input);
        this.deleteButton = (Button) mainView.findViewById(R.id.btn_search_delete);
        this.cancelButton = (Button) mainView.findViewById(R.id.btn_search_cancel);
        this.deleteButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, so the bar fills the width
        // and wraps its height.
        this.addView(mainView, new LinearLayout.LayoutParams(-1, -2));
        this.searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                // Runs on every edit, so the clear button is visible exactly while the field holds
                // at least one character.
                if (s.length() > 0) {
                    ChatSearchView.this.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    ChatSearchView.this.deleteButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Reports the full field text rather than the changed range, so the listener can
                // rerun its search from the string alone.
                if (ChatSearchView.this.searchListener != null) {
                    ChatSearchView.this.searchListener
                            .onTextChanged2(ChatSearchView.this.getInputContent());
                }
            }
        });
    }

    public String getInputContent() {
        return this.searchInput.getText().toString();
    }

    /**
     * Setting empty text fires the watcher, which hides the clear button and reports an empty
     * string to the listener.
     */
    public void clearInput() {
        this.searchInput.setText("");
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_search_cancel: {
                if (this.searchListener != null) {
                    this.searchListener.onCancel();
                    break;
                }
                break;
            }
            case R.id.btn_search_delete: {
                // The click only notifies; the text is left alone here, so emptying the field is
                // up to the listener, e.g. by calling clearInput.
                if (this.searchListener != null) {
                    this.searchListener.onClear();
                }
                this.deleteButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    public interface SearchListener {
        void onCancel();

        void onTextChanged2(String p0);

        void onClear();
    }
}
