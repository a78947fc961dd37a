package com.ixvolio.hbzydc.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.ixvolio.hbzydc.data.BaseData;
import com.ixvolio.hbzydc.data.ObjectData;
import com.ixvolio.hbzydc.db.DataCenterDao;

import java.util.ArrayList;
import java.util.HashMap;

/** The object sets (left column of the object picker); the children of a set are read from the local store once and kept. */
public class ParentListAdapter extends NameListAdapter<BaseData> {

	private final DataCenterDao repository;
	private final HashMap<String, ArrayList<BaseData>> children = new HashMap<String, ArrayList<BaseData>>();
	private int selectedPosition = -1;

	public ParentListAdapter(Context context, ArrayList<BaseData> data) {
		super(context, data, android.R.layout.simple_list_item_1);
		this.repository = new DataCenterDao(context);
	}

	/** Forgets the kept children so that they are read again. */
	public void refresh() {
		children.clear();
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public ArrayList<BaseData> getChildren(int position) {
		// Positions out of range give null rather than throwing.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		String setId = getData(position).id;
		ArrayList<BaseData> list = children.get(setId);
		if (list == null) {
			ArrayList<ObjectData> objects = repository.findObjectsBySetId(setId);
			// Empty results are not kept, so a set with no objects is queried again on each call.
			if (objects == null || objects.isEmpty()) {
				return null;
			}
			list = new ArrayList<BaseData>(objects);
			children.put(setId, list);
		}
		return list;
	}

	public int indexOfSetId(String setId) {
		for (int i = 0; i < getCount(); i++) {
			if (getData(i).id != null && getData(i).id.equals(setId)) {
				return i;
			}
		}
		// An unknown or null setId falls back to the first set, not -1.
		return 0;
	}

	@Override
	protected void showState(TextView row, int position) {
		// Sets every row both ways, so a recycled row loses an old highlight.
		row.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.TRANSPARENT);
	}
}
