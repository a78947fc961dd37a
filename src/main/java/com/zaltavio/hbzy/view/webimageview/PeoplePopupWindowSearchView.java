package com.zaltavio.hbzy.view.webimageview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltavio.hbzy.AppEvents.PersonSelectedEvent;
import com.zaltavio.hbzy.Check.PersonItem;
import com.zaltavio.hbzy.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员查询：按输入的文字筛选人员，选中的人员以 PersonSelectedEvent 发出
 */
public class PeoplePopupWindowSearchView extends LinearLayout {

	public interface ButtonClickListener {
		void onButtonClick();
	}

	private List<PersonItem> dataList = new ArrayList<PersonItem>();
	/**
	 * Holds the people currently listed, in the same order as the adapter rows, so a clicked row's
	 * position indexes this list.
	 */
	private final List<PersonItem> found = new ArrayList<PersonItem>();
	private ArrayAdapter<String> adapter;

	public PeoplePopupWindowSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.search_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is valid here because filter fills found and the adapter together,
				// one entry each.
				EventBus.getDefault().post(new PersonSelectedEvent(found.get(position).getUsercode(), found.get(position).getUsername()));
			}
		});
		((EditText) findViewById(R.id.search_input)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {
				filter(s.toString());
			}
		});
	}

	/**
	 * Keeps a reference to the given list rather than a copy. It is searched from the next text
	 * change on.
	 */
	public void setDataList(List<PersonItem> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Looks up search_cancel, so call this only after the layout has been inflated.
	 */
	public void setButtonClickListtener(final ButtonClickListener listener) {
		findViewById(R.id.search_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onButtonClick();
			}
		});
	}

	/**
	 * Setting empty text fires afterTextChanged, which filters with "" and so empties the list.
	 */
	public void reset() {
		((EditText) findViewById(R.id.search_input)).setText("");
	}

	private void filter(String text) {
		found.clear();
		adapter.clear();
		for (PersonItem person : dataList) {
			// Empty input matches nobody, so an empty field shows an empty list rather than
			// everyone.
			if (text.length() > 0 && person.getUsername().contains(text)) {
				found.add(person);
				adapter.add(person.getUsername());
			}
		}
	}
}
