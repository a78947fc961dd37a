/*
 * Search bar that inflates its own layout and reports search and cancel taps to one optional
 * listener. The cancel button appears only while the input holds text. getInputContent and
 * clearInput let the owner read or reset the text.
 */
package com.zaltavio.hbzy.newCms.View;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltavio.hbzy.R;

public class NcmsSearchView extends LinearLayout implements View.OnClickListener {
	
	private EditText searchInput;
	private Button searchButton, cancelButton;
	private SearchListener listener;
	
	public NcmsSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NcmsSearchView(Context context) {
		super(context);
		initView(context);
	}
	
	public void setListener(SearchListener listener) {
		this.listener = listener;
	}
	
	private void initView(Context context) {
		View view = inflate(context, R.layout.ncms_searchview, null);
		searchInput = (EditText) view.findViewById(R.id.edt_search_input);
		searchButton = (Button) view.findViewById(R.id.btn_search_view);
		cancelButton = (Button) view.findViewById(R.id.btn_search_cancel);
		searchButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The inflated layout is added as the only child and fills this view's width.
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Visibility follows every edit, so clearing the text by typing or through
				// clearInput also hides the button.
				if (s.length() > 0) {
					cancelButton.setVisibility(View.VISIBLE);
				} else {
					cancelButton.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_cancel:
			// Hides the button and notifies the listener, but the typed text itself is left in
			// place.
			cancelButton.setVisibility(View.GONE);
			if (listener != null) {
				listener.onCancel();
			}
			break;
		case R.id.btn_search_view:
			if (listener != null) {
				// The current text goes to the listener as is, which may be empty.
				listener.onSearch(searchInput.getText().toString());
			}
			break;

		default:
			break;
		}
	}
	
	public String getInputContent() {
		return searchInput.getText().toString();
	}
	
	public void clearInput() {
		searchInput.setText("");
	}
	
	public interface SearchListener {
		/**
		 * 搜索动作触发
		 */
		public void onSearch(String input);
		
		/**
		 * 取消搜索
		 */
		public void onCancel();
	}
}
