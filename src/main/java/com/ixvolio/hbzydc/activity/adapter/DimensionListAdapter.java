package com.ixvolio.hbzydc.activity.adapter;

import android.content.Context;

import com.ixvolio.hbzydc.data.ObjectData;

import java.util.ArrayList;

/** The members of a dimension (industries, brands, ...) to pick from. */
public class DimensionListAdapter extends NameListAdapter<ObjectData> {

	public DimensionListAdapter(Context context, ArrayList<ObjectData> data) {
		// Plain one-line system rows, with no check state.
		super(context, data, android.R.layout.simple_list_item_1);
	}

	public ObjectData getItemData(int position) {
		return getData(position);
	}

	public String getDimCode(int position) {
		// Throws for a position outside the list. The result may be null if the member has no
		// code.
		return getItemData(position).code;
	}
}
