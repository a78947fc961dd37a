package com.ixvolio.hbzydc.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ixvolio.hbzydc.data.BaseData;

import java.util.ArrayList;

/** The objects of one set; the current object is checked. */
public class ObjectListAdapter extends BaseAdapter {

	private final Context context;
	private final String currentId;
	private ArrayList<BaseData> data;

	public ObjectListAdapter(Context context, ArrayList<BaseData> data, String currentId) {
		this.context = context;
		this.data = data;
		this.currentId = currentId;
	}

	public void setData(ArrayList<BaseData> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public BaseData getData(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
				: View.inflate(context, android.R.layout.simple_list_item_single_choice, null));
		BaseData item = getData(position);
		view.setText(item.name);
		view.setChecked(item.id != null && item.id.equals(currentId));
		return view;
	}
}
