/*
 * Binds a list of NoticeModel entries to rows of four text cells, filled from title, content, date
 * and author in that order, and shades the rows alternately by position. Row views are reused: a
 * row is inflated only when the list passes no convertView, and its looked-up cells are kept in an
 * IndexViewHolder stored as the view's tag.
 */
package com.zaltavio.hbzy.DataNotice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.DataNotice.model.NoticeModel;
import com.zaltavio.hbzy.R;

import java.util.List;

public class IndexTableAdapter extends BaseAdapter{
	private Context context;
	private List<NoticeModel> items;
	public IndexTableAdapter(Context context,List<NoticeModel> items) {
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so no rows are requested and getView needs no null
		// check of its own.
		if(items !=null)
		return items.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if(items!=null)
			return items.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexViewHolder holder = null;
		if(convertView == null){
			holder = new IndexViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_hhltab_itemview, null);
			holder.indexView = (TextView) convertView.findViewById(R.id.hhindex);
			holder.nameView = (TextView) convertView.findViewById(R.id.hhname);
			holder.xilView = (TextView) convertView.findViewById(R.id.hhxil);
			holder.tbView = (TextView) convertView.findViewById(R.id.hhtb);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		}else{
			holder = (IndexViewHolder) convertView.getTag();
		}
		
		// All four cells and the background are set on every call, because a reused row still
		// shows the values of the position it displayed before.
		holder.indexView.setText(items.get(position).getTitle());
		holder.nameView.setText(items.get(position).getContent());
		holder.xilView.setText(items.get(position).getDate());
		holder.tbView.setText(items.get(position).getAuthor());
		// Even positions get the darker shade: row 0 is #f9f9f9, row 1 #ffffff, row 2 #f9f9f9
		// again.
		if(position%2==0){
			holder.rowLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
		}else{
			holder.rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		return convertView;
	}
	
	static class IndexViewHolder{
		TextView indexView;
		TextView nameView;
		TextView xilView;
		TextView tbView;
		LinearLayout rowLayout;
	}

}
