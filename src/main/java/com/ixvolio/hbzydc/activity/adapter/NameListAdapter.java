package com.ixvolio.hbzydc.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvolio.hbzydc.data.BaseData;

import java.util.ArrayList;

/** A list of data-centre items shown by name in one of Android's one-line rows. */
public abstract class NameListAdapter<T extends BaseData> extends BaseAdapter {

	private final Context context;
	private final int rowLayout;
	private ArrayList<T> data;

	protected NameListAdapter(Context context, ArrayList<T> data, int rowLayout) {
		this.context = context;
		this.data = data;
		this.rowLayout = rowLayout;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public T getData(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getData would throw on it.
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
		// rowLayout's root must be a TextView, because the view is cast directly.
		TextView view = (TextView) (convertView != null ? convertView : View.inflate(context, rowLayout, null));
		view.setText(getData(position).name);
		// Runs on every bind, including recycled rows, so overrides must set the state both ways.
		showState(view, position);
		return view;
	}

	/** Marks a row beyond its name (selection, check). */
	protected void showState(TextView row, int position) {
	}
}
