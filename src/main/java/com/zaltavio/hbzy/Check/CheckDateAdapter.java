/*
 * Supplies a ListView with one row per CheckRecord, showing its type, time and address in the
 * checkdateitem layout. Rows are recycled: when a row view is first inflated, its three TextViews
 * are looked up once and cached in a DateViewHolder stored as the view's tag. Later calls reuse
 * that holder and only reset the text.
 */
package com.zaltavio.hbzy.Check;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

import java.util.List;

public class CheckDateAdapter extends BaseAdapter {

    /**
     * Held as passed in, not copied; getCount and getView read it on every call, so it must not be
     * null and its size bounds every position.
     */
    private List<CheckRecord> records;
    private Context context;
    private LayoutInflater inflater;

    public CheckDateAdapter(Context context, List<CheckRecord> records){
        this.records = records;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot rather than the record if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateViewHolder holder;
        // A null convertView means there is no recycled row to reuse; any non-null one was built
        // by this branch and carries a DateViewHolder tag.
        if(convertView == null){
            holder = new DateViewHolder();
            convertView = inflater.inflate(R.layout.checkdateitem,parent,false);
            holder.typeView = (TextView)convertView.findViewById(R.id.datetype);
            holder.timeView = (TextView)convertView.findViewById(R.id.datetime);
            holder.addressView= (TextView)convertView.findViewById(R.id.dateaddress);
            convertView.setTag(holder);
        }else{
            holder = (DateViewHolder) convertView.getTag();
        }
        holder.typeView.setText(records.get(position).getType());
        holder.timeView.setText(records.get(position).getTime());
        holder.addressView.setText(records.get(position).getAddress());
        return convertView;
    }

    class DateViewHolder{
        TextView typeView;
        TextView timeView;
        TextView addressView;
    }
}
