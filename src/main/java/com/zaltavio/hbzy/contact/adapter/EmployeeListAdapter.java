/*
 * Lists employees with department path, title, phone numbers and a favourite checkbox that writes
 * straight to the local database. The constructor opens the local database with a password from
 * the security helper and builds favourStates, a Boolean list parallel to employees. getView reads
 * and flips that list by position and copies each change into the database row and the Employee
 * object. setMode switches the number column between email (mode 1) and mobile (any other value, 2
 * by default). The mobile is masked only for employees other than the remembered user whose mobile
 * state is "F".
 */
package com.zaltavio.hbzy.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.helper.StringUtils;
import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.ImageTypeResolver;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.Employee;

import java.util.ArrayList;
import java.util.List;

public class EmployeeListAdapter extends BaseAdapter {

	private Context context;
	private List<Employee> employees;

	/**
	 * Favourite flags by position, kept the same length and order as employees. Anything that
	 * replaces employees must rebuild this list, as the constructor and updateData do.
	 */
	private List<Boolean> favourStates = new ArrayList<Boolean>();
	private LocalDataAccess database;
	private String keyword;
	private boolean editable = true;
	private ListView listView;
	/**
	 * 1 shows email and hides the checkbox; any other value shows the mobile number.
	 */
	private int mode = 2;
	private ImageTypeResolver helper = new ImageTypeResolver();
	private EmployeeDao employeeDao;

	public EmployeeListAdapter(List<Employee> employees, Context context, String keyword, ListView listView) {
		this.employees = employees;
		this.context = context;
		this.keyword = keyword;
		this.listView = listView;

		String passkey = ZaltavioSecurity.getDatabasePassword();
		database = new LocalDataAccess(AppDatabaseHelper.getInstance(context).getWritableDatabase(passkey));
		employeeDao = EmployeeDao.getInstance(AppDatabaseHelper.getInstance(context));
		if (employees != null)
			for (Employee emp : employees) {
				// Any non-zero favour value counts as a favourite.
				boolean favour = emp.getFavour() == 0 ? false : true;
				favourStates.add(favour);
			}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		if (employees != null)
			return employees.size();
		return 0;
	}

	@Override
	public Object getItem(int index) {
		return getEmployee(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	public Employee getEmployee(int index) {
		if (employees != null)
			return employees.get(index);
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.contact_item, null);
			viewHolder = new ContactViewHolder();
			viewHolder.callButton = (Button) convertView.findViewById(R.id.contact_call);
			viewHolder.deptView = (TextView) convertView.findViewById(R.id.contact_deptname);
			viewHolder.favourCheck = (CheckBox) convertView.findViewById(R.id.contact_favour_tag);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
			viewHolder.pinyinView = (TextView) convertView.findViewById(R.id.contact_name_pinyin);
			viewHolder.numberView = (TextView) convertView.findViewById(R.id.contact_number);
			viewHolder.shortPhoneView = (TextView) convertView.findViewById(R.id.contact_shortphone);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.contact_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}
		
		final Employee employee = getEmployee(position);
		if(employee != null) {
			final String exactMobile = employee.getMobile();
			final String name = employee.getName();

			// 是否呈现收藏标签
			if (editable) {
				// A fresh listener is set on each bind, so the captured position and employee
				// belong to the row now shown, not to the one the recycled view last held.
				viewHolder.favourCheck.setChecked(favourStates.get(position));
				viewHolder.favourCheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips the flag in memory first, then writes 1 or 0 to the employee's
						// database row and to the Employee object, so all three agree. The toast
						// text follows the new state.
						favourStates.set(position, !favourStates.get(position));
						database.updateFavour(LocalDataMeta.Employee, favourStates.get(position) ? 1 : 0,
								employee.getUid());
						employees.get(position).setFavour(favourStates.get(position) ? 1 : 0);
						if (favourStates.get(position)) {
							Toast.makeText(context, "\u5df2\u52a0\u5165\u6536\u85cf\u5939", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "\u5df2\u4ece\u6536\u85cf\u5220\u9664", Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				viewHolder.favourCheck.setChecked(true);
				viewHolder.favourCheck.setClickable(false);
			}
			// Prefixes the department name with the parent unit name from EmployeeDao when one is
			// found. For example, unit "A" and department "B" show as "A/B". An empty lookup
			// leaves the department name alone.
			String headName = employeeDao.getUnitName(employee.getParentId());
			String deptName = employee.getpName();
			if (!TextUtils.isEmpty(headName)) {
				deptName = headName + "/" + deptName;
			}
			viewHolder.deptView.setText(deptName);
			viewHolder.nameView.setText(name);
			viewHolder.titleView.setText(employee.gettName());
			viewHolder.pinyinView.setVisibility(View.GONE);
			// Cleared before the optional set, so a recycled row does not keep another employee's
			// short number.
			viewHolder.shortPhoneView.setText("");
			if (employee.getShortPhone().trim().length() > 0)
				viewHolder.shortPhoneView.setText("(" + employee.getShortPhone() + ")");
			
			if(mode == 1) {
				viewHolder.numberView.setText(employee.getEmail());
				viewHolder.favourCheck.setVisibility(View.GONE);
			} else {
				if(!StringUtils.isNullOrEmpty(exactMobile)){
					// The signed-in user's own mobile always shows in full. For anyone else, state
					// "F" replaces the number with asterisks and any other state shows it. A null
					// or empty mobile gives a blank field.
					if(employee.getUid().toString().equals(RememberedUserAgent.getInstance(context).getUser().getUid().toString())) {
						viewHolder.numberView.setText(exactMobile);
					}else
						if(employee.getEmpMobileState().equals("F")){
							viewHolder.numberView.setText("***********");
						}else{
							viewHolder.numberView.setText(exactMobile);
						}
				}else{
					viewHolder.numberView.setText("");
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Replaces the data and rebuilds favourStates before notifying. A null list leaves
	 * favourStates as it was, and getCount reports 0.
	 */
	public void updateData(List<Employee> data, String keyword) {
		this.employees = data;
		this.keyword = keyword;
		
		if (employees != null) {
			favourStates.clear();
			for (Employee emp : employees) {
				boolean favour = emp.getFavour() == 0 ? false : true;
				favourStates.add(favour);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Child views of one row, looked up once per inflated row and reused through the view's tag.
	 */
	class ContactViewHolder {
		CheckBox favourCheck;
		TextView nameView;
		TextView pinyinView;
		TextView deptView;
		TextView titleView;
		TextView numberView;
		TextView shortPhoneView;
		Button callButton;
	}

}
