/*
 * Shows a read-only list of phone numbers taken from PhoneNumberItem objects. Each number is shown
 * either in full or masked with asterisks, depending on the showNumbers flag fixed at
 * construction. Rows are reused through a holder in the view tag.
 */
package com.zaltavio.hbzy.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melletix.k9.helper.StringUtils;
import com.zaltavio.hbzy.R;

import java.util.List;

public class PhoneNumberAdapter extends BaseAdapter {
	private List<PhoneNumberItem> phones;
	private Context context;
	private boolean showNumbers = false;
	private LayoutInflater inflater;

	public PhoneNumberAdapter(Context context, List<PhoneNumberItem> numbers, boolean showNumbers) {
		this.context = context;
		this.phones = numbers;
		inflater = LayoutInflater.from(context);
		this.showNumbers = showNumbers;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NumberViewHolder holder;
		
		View view = convertView;
		if(convertView == null) {
			holder = new NumberViewHolder();
			// Inflating against parent with attachToRoot false keeps the layout's own layout
			// params without adding the row to the list.
			view = inflater.inflate(R.layout.newpersonphone, parent, false);
			holder.numberView = (TextView) view.findViewById(R.id.newcontact_mobile);
			
			view.setTag(holder);
		} else {
			holder = (NumberViewHolder) convertView.getTag();			
		}
		
		// A null or empty number gives a blank row whatever showNumbers says. Otherwise
		// showNumbers chooses between the full number and the fixed mask.
		if (!StringUtils.isNullOrEmpty(phones.get(position).getNumber())) {
			if(showNumbers) {
				holder.numberView.setText(phones.get(position).getNumber());
			} else {
				holder.numberView.setText("***********");
			}
		} else {
			holder.numberView.setText("");
		}
		
		return view;
	}

	class NumberViewHolder {
		TextView numberView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
