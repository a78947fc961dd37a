/*
 * Supplies a ListView with one row per PersonItem, showing only the user name in the
 * checkpersonitem layout. When a row is first inflated, its TextView is cached in a
 * PersonViewHolder stored as the view's tag, and recycled rows reuse that holder and only reset
 * the text.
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

public class PersonAdapter extends BaseAdapter {

    /**
     * Held as passed in; CheckPersonActivity refills this same list in place.
     */
    private List<PersonItem> persons;
    private Context context;
    private LayoutInflater inflater;

    public PersonAdapter(Context context, List<PersonItem> persons){
        this.persons = persons;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position; CheckPersonActivity indexes persons by position as
        // well.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonViewHolder holder;
        // Any non-null convertView came from this branch and carries a PersonViewHolder tag.
        if(convertView == null){
            holder = new PersonViewHolder();
            convertView = inflater.inflate(R.layout.checkpersonitem,parent,false);
            holder.nameView = (TextView) convertView.findViewById(R.id.personname);
            convertView.setTag(holder);
        }else{
            holder = (PersonViewHolder) convertView.getTag();
        }
        holder.nameView.setText(persons.get(position).getUsername());
        return convertView;
    }

    class PersonViewHolder{
        TextView nameView;
    }
}
