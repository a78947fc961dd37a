package com.ixvolio.hbzydc.activity.adapter;

import android.content.Context;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ixvolio.hbzydc.data.BaseData;

import java.util.ArrayList;

/** The objects of one set; the current object is checked. */
public class ObjectListAdapter extends NameListAdapter<BaseData> {

	private final String currentId;

	public ObjectListAdapter(Context context, ArrayList<BaseData> data, String currentId) {
		// single_choice rows are CheckedTextViews, which showState casts to.
		super(context, data, android.R.layout.simple_list_item_single_choice);
		this.currentId = currentId;
	}

	@Override
	protected void showState(TextView row, int position) {
		// Null ids never match, so nothing is checked when currentId is null.
		BaseData item = getData(position);
		((CheckedTextView) row).setChecked(item.id != null && item.id.equals(currentId));
	}
}
