/*
 * Shows an editable list of PhoneShowModel numbers and writes every edit straight back into the
 * shared list, which getPhones hands to the owner. Each row view gets its TextWatcher and checkbox
 * listener once, when the row is created. Those listeners find their model through the holder's
 * position field, which getView resets on every bind, so a reused row writes to the entry it now
 * shows. The checkbox maps onto phoneshow as checked 0 and unchecked 1, and a mobilestate of 1
 * locks a number against editing and deletion.
 */
package com.zaltavio.hbzy.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelor.android.agents.PhoneShowModel;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.app.ChangePersonalInfo;

import java.util.List;

/**
 * 电话
 *
 */


public class PhoneListAdapter extends BaseAdapter {
    private List<PhoneShowModel> phones;
    private LayoutInflater inflater;
    private final int maxCount = 11;
    private PhoneItemHolder holder;
    private boolean dirty = false;
    private ChangePersonalInfo context;
    /**
     * Index of the row that last had a focus change; it is set when a row view is first created
     * and again whenever a row gains or loses focus.
     */
    private int selectedPosition;
    private Handler handler;

    public PhoneListAdapter(ChangePersonalInfo context, List<PhoneShowModel> phones, Handler handler) {
        this.context = context;
        this.phones = phones;
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public List<PhoneShowModel> getPhones() {
        return phones;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new PhoneItemHolder();
            convertView = inflater.inflate(R.layout.phonechangeitem, parent, false);
            holder.phoneEdit = (EditText) convertView.findViewById(R.id.changephonetext);
            selectedPosition = position;
            holder.showText = (TextView) convertView.findViewById(R.id.changeshowtext);
            holder.checkBox =(CheckBox) convertView.findViewById(R.id.changerbutton);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.deletephone);
            holder.background = (RelativeLayout) convertView.findViewById(R.id.phoneback);
            convertView.setTag(holder);
            // The listeners below are added only once per row view, so they capture this holder
            // rather than the position argument and read its position field when the event fires.
            final PhoneItemHolder created = holder;
            holder.phoneEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s) {
                    phones.get(created.position).setPhone(s.toString());
                }
            });
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    phones.get(created.position).setPhoneshow(isChecked ? 0 : 1);
                }
            });
        } else {
            holder = (PhoneItemHolder)convertView.getTag();
        }

        // The position must be stored before setText and setChecked, because both fire the
        // listeners above, and those write into phones.get(created.position).
        holder.position = position;
        holder.phoneEdit.setText(phones.get(position).getPhone());
        if(phones.get(position).getPhoneshow()==1){
            holder.checkBox.setChecked(false);
        }
        else {
            holder.checkBox.setChecked(true);
        }

        // A mobilestate of 1 shows the undeletable icon and keeps the field from taking focus; any
        // other value makes the field focusable and has it request focus.
        if (phones.get(position).getMobilestate()==1) {
            holder.deleteIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.undeletephoneimage));
            holder.phoneEdit.setFocusable(false);
            holder.phoneEdit.setFocusableInTouchMode(false);
        } else {
            holder.deleteIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.deletephoneimage));
            holder.phoneEdit.setFocusableInTouchMode(true);
            holder.phoneEdit.setFocusable(true);
            holder.phoneEdit.requestFocus();
        }
        
        // A new listener is set on every bind so that it captures this call's position. Clicks on
        // locked rows do nothing; on other rows a click sets mobileuse to 1 on the model, removes
        // it from the list and redraws, so later rows shift up by one.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (phones.get(position).getMobilestate()!=1) {
                    phones.get(position).setMobileuse(1);
                    phones.remove(position);
                    notifyDataSetChanged();
                }
            }
        });

        // Writes the checkbox state back to phoneshow, again as checked 0 and unchecked 1, so the
        // model matches what the row shows.
        if (holder.checkBox.isChecked()) {
            phones.get(position).setPhoneshow(0);
        } else {
            phones.get(position).setPhoneshow(1);
        }

        // Only the row that last had a focus change asks for focus again, so a redraw after an
        // edit keeps the cursor in that row.
        if (selectedPosition==position) {
            holder.phoneEdit.requestFocus();
        }

        holder.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                    selectedPosition =position;
            }
        });

        return convertView;
    }

    /**
     * Holds a row's views plus the position it currently shows, which the row's listeners read.
     */
    class PhoneItemHolder {
        int position;
        EditText phoneEdit;
        TextView showText;
        CheckBox checkBox;
        ImageView deleteIcon;
        RelativeLayout background;
    }
}
