package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/** A search box that tells its listener the text each time it changes. */
public class SearchView extends EditText {

	public interface SearchTextListener {
		void onSearchTextChanged(String text);
	}

	private SearchTextListener listener;

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This fires after every change, including setText from code. Changes made while no
		// listener is set are dropped, not queued.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (listener != null) {
					// The listener gets a String copy of the text, not the live Editable.
					listener.onSearchTextChanged(s.toString());
				}
			}
		});
	}

	public void setListener(SearchTextListener listener) {
		this.listener = listener;
	}
}
