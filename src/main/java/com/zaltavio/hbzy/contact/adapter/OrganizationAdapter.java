/*
 * Shows the children of an organization node, with sub-units under one heading and employees under
 * another, in a pinned-header list. buildItems splits any input list by runtime type, drops other
 * objects, and puts each non-empty group after its own GroupHead, units first. getItemViewType
 * maps Unit to 0, GroupHead to 2 and everything else to 1, and getView inflates and fills the
 * layout for that type. Employee rows fetch the employee again from EmployeeDao for the avatar
 * name, strip commas from the title, and mask the mobile number unless it is the user's own or its
 * state allows it.
 */
package com.zaltavio.hbzy.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melletix.k9.helper.StringUtils;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.ImageTypeResolver;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.Employee;
import com.zaltavio.hbzy.contact.GroupHead;
import com.zaltavio.hbzy.contact.Unit;
import com.zaltavio.hbzy.view.MyCircleImageView;
import com.zaltavio.hbzy.view.swipelistview.HeaderSwipeListView;

import java.util.ArrayList;
import java.util.List;

public class OrganizationAdapter extends BaseAdapter implements HeaderSwipeListView.HeaderAdapter{
	private List<Object> items;
	private LayoutInflater inflater;
	private ImageTypeResolver helper = new ImageTypeResolver();
	private Context context;
	private EmployeeDao employeeDao;
	
	/**
	 * buildItems touches only items, so it can run before context and employeeDao are assigned.
	 */
	public OrganizationAdapter(Context context, List<?> items){
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<Object>();
		buildItems(items);
		this.context = context;
		employeeDao = EmployeeDao.getInstance(AppDatabaseHelper.getInstance(context));
	}
	
	private void buildItems(List<?> items2) {
		// A null list returns before clearing, so the current items stay and updateItems(null)
		// redraws the old data. Example input Employee e1, Unit u1, Employee e2 becomes heading,
		// u1, heading, e1, e2.
		if(items2 == null)return;
		List<Object> tempUnitItems = new ArrayList<Object>();
		List<Object> tempUserItems = new ArrayList<Object>();
		if(items.size() != 0){
			items.clear();
		}
		// Units and employees keep their input order within their group. Objects of any other type
		// are dropped.
		for(Object obj : items2){
			if(obj instanceof Unit)
				tempUnitItems.add(obj);
			else if (obj instanceof Employee) 
				tempUserItems.add(obj);
		}
		//单位信息
		if(tempUnitItems.size() != 0){
			tempUnitItems.add(0, new GroupHead("\u4e0b\u5c5e\u7ec4\u7ec7"));
			items.addAll(tempUnitItems);
		}
		//人员信息
		if(tempUserItems.size() !=0){
			tempUserItems.add(0, new GroupHead("\u4e0b\u5c5e\u4eba\u5458"));
			items.addAll(tempUserItems);
		}
		
	}
	@Override
	public int getCount() {
		if(items == null) return 0;
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
	
		// Returns null rather than throwing for a position past the end or on an empty list.
		// Negative positions still reach items.get.
		if(items != null && items.size() > 0){
			if(arg0<=items.size() - 1){
				return items.get(arg0);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}
	
	/**
	 * Rebuilds through buildItems, then tells the list view to redraw.
	 */
	public void updateItems(List<?> newItems){
		
		buildItems(newItems);
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		if(item instanceof Unit)return 0;
		if(item instanceof GroupHead)return 2;
		// Anything that is neither a Unit nor a GroupHead, including a null from getItem, gets
		// type 1 and is rendered as an Employee row.
		return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		Object item = getItem(arg0);
		int type = getItemViewType(arg0);
		OrganizationViewHolder viewHolder = null;
		if(arg1 == null){
			arg1 = inflateItemView(type);
			viewHolder = createViewHolder(arg1,type);
			arg1.setTag(viewHolder);
		}else{
			viewHolder = (OrganizationViewHolder) arg1.getTag();
		}
		if(type == 0){
			Unit unit = (Unit) item;
			viewHolder.unitNameView.setText(unit.getcName());
		}else if(1 == type){
			Employee empTemp = (Employee) item;
			// The DAO copy supplies only the avatar. Title, name and numbers come from the list
			// item itself.
			Employee emp = employeeDao.getEmployeeByCode(empTemp.getUid());
			String mobile = empTemp.getMobile();
			
			// Removes one leading and one trailing comma from the trimmed title. For example,
			// ",Engineer," becomes "Engineer," after the first step and "Engineer" after the
			// second.
			String t = empTemp.gettName().trim();
			if (t.startsWith("," ))
				t = t.replaceFirst(",", "");
			if (t.endsWith(","))
				t = t.trim().substring(0, t.trim().length() -1);
			viewHolder.titleView.setText(t);
			viewHolder.nameView.setText(empTemp.getName());
			//用户头像处理
			bindAvatar(emp, viewHolder);
			
			viewHolder.shortNumberView.setText(empTemp.getShortPhone());
			
			// The signed-in user's own mobile shows in full. For others, state "F" shows asterisks
			// and any other state shows the number. A null or empty mobile gives a blank field.
			if(!StringUtils.isNullOrEmpty(mobile)){
				if(empTemp.getUid().toString().equals(RememberedUserAgent.getInstance(context).getUser().getUid().toString())) {
					viewHolder.numberView.setText(mobile);
				}else
					if(empTemp.getEmpMobileState().equals("F")){
						viewHolder.numberView.setText("***********");
					}else{
						viewHolder.numberView.setText(mobile);
					}
			}else{
				viewHolder.numberView.setText("");
			}
		}else{
			GroupHead head = (GroupHead) item;
			viewHolder.groupNameView.setText(head.getHeadName());
		}
		return arg1;
	}
	
	
	/**
	 * With a head image name, loads the avatar base URL from AppConfig plus that name through
	 * ImageLoader, with the default avatar as placeholder. Without one, it sets the default avatar
	 * bitmap directly, so a recycled row does not keep an earlier picture.
	 */
	public void bindAvatar(Employee emp,OrganizationViewHolder vh) {
		if(!StringUtils.isNullOrEmpty(emp.getHeadimage())) {
			String url = AppConfig.getAvatarBaseUrl() + emp.getHeadimage();
			
			ImageLoader.with(context).load(url)
				.placeholder(R.drawable.login_default_avatar)
				.into(vh.avatarView);
		} else {
			Drawable place = context.getResources().getDrawable(R.drawable.login_default_avatar);
			// The cast holds only while login_default_avatar resolves to a BitmapDrawable.
			Bitmap bitmap = ((BitmapDrawable)place).getBitmap();
			vh.avatarView.setImageBitmap(bitmap);
		}
	}

	@ SuppressWarnings("null")
	private View inflateItemView(int type) {

		if(type ==0) return inflater.inflate(R.layout.contact_organization_swipe_unit_item, null);
		if(type ==2)return inflater.inflate(R.layout.group_header_item, null);
		return inflater.inflate(R.layout.contact_organization_swipe_item, null);
	}
	
	/**
	 * Looks up only the child views of the given type's layout. The holder's other fields stay
	 * null.
	 */
	private OrganizationViewHolder createViewHolder(View convertView,int type){
		OrganizationViewHolder viewHolder = new OrganizationViewHolder(convertView);
		if(type ==0 ){
			viewHolder.unitNameView = (TextView) convertView.findViewById(R.id.unit_name);
		}else if(type == 2){
			viewHolder.groupNameView = (TextView) convertView.findViewById(R.id.group_name);
		}else{
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_swipe_front_name);
			viewHolder.numberView = (TextView) convertView.findViewById(R.id.contact_swipe_front_number);
			viewHolder.shortNumberView = (TextView) convertView.findViewById(R.id.contact_swipe_front_shortnumber);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.contact_swipe_front_title);
			viewHolder.avatarView = (MyCircleImageView) convertView.findViewById(R.id.contact_swipe_front_namepic);
		}
		return viewHolder;
	}

	class OrganizationViewHolder{
		MyCircleImageView avatarView;
		TextView nameView;
		TextView shortNumberView;
		TextView numberView;
		TextView titleView;
		TextView unitNameView;
		TextView groupNameView;
		
		public OrganizationViewHolder(View itemView){
			itemView.setTag(this);
		}
	}
	
	
	@Override
	public int getPinnedHeaderState(int position,int  firstVisibleState) {
		Object curEmployee = getItem(position);
		Object nextEmployee = null;
		nextEmployee = position + 1 < getCount() ? getItem(position + 1) : null;
		if (nextEmployee!=null && nextEmployee instanceof GroupHead) {
			return 2;
		} else {
			if (curEmployee!=null && curEmployee instanceof GroupHead && firstVisibleState == OnScrollListener.SCROLL_STATE_IDLE)
				return 0;
		}
		return 1;
	}
	
	
	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
		// For a unit or employee row the text is chosen by type and is the same string buildItems
		// gives that group's GroupHead.
		TextView indexTV = (TextView) headerView.findViewById(R.id.group_name); 
		Object item = getItem(position);
		if(item instanceof Unit){
			indexTV.setText("\u4e0b\u5c5e\u7ec4\u7ec7");
		}else if(item instanceof Employee){
			indexTV.setText("\u4e0b\u5c5e\u4eba\u5458");
		}else if(item instanceof GroupHead){
			GroupHead head = (GroupHead) item;
			indexTV.setText(head.getHeadName());
		}
	
	}
}
