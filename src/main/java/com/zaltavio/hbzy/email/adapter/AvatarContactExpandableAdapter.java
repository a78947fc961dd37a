/*
 * Groups a mixed list of organisation units and employees into an expandable list with up to two
 * sections, units first and employees second, and drops any section that ends up empty. Each
 * employee row shows a name, an email and an avatar. The avatar comes from the employee record
 * fetched again through the DAO by uid. A checkbox on each employee row reflects whether that
 * email is in the caller's selection list, which toggleAddress edits in place. setData rebuilds
 * the groups and asks the list to redraw.
 */
package com.zaltavio.hbzy.email.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavio.mail.ui.Address;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.image.ImageLoader;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.Employee;
import com.zaltavio.hbzy.contact.Unit;
import com.zaltavio.hbzy.view.MyCircleImageView;

import org.apache.commons.lang.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class AvatarContactExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    //包含多个子list，所以采用ArrayList
    private ArrayList<ArrayList<Object>> childLists;
    /**
     * Header titles, kept index-aligned with childLists: populateGroups removes entries from both
     * at the same index, so group position n names childLists.get(n).
     */
    private String[] groupNames;

    /**
     * Holds the caller's list object itself, so every toggleAddress change shows up in the
     * caller's list. Binding an employee row that has an email calls contains on it with no null
     * check, so such rows need it non-null.
     */
    private ArrayList<Address> selectedAddresses = null;
    /**
     * A child position stored per group position; cleared whenever groups are rebuilt from a
     * non-empty list.
     */
    private HashMap<Integer,Integer> childPositions = new HashMap<Integer, Integer>();

    /**
     * Used only while binding employee rows, to load the stored record whose head image drives the
     * avatar.
     */
    private EmployeeDao employeeDao;

    /**
     * Groups are built before the DAO is obtained, but the DAO is first used during binding, so
     * this order causes no problem.
     */
    public AvatarContactExpandableAdapter(Context context, List<?> list , ArrayList<Address> selected){
        this.context=context;
        this.selectedAddresses = selected;
        populateGroups(list);
        employeeDao= EmployeeDao.getInstance(AppDatabaseHelper.getInstance(context));
    }

    @SuppressWarnings("unchecked")
    private  void  populateGroups(List<?> list){
        // A null or empty list leaves zero group names, so getGroupCount reports 0 and the list
        // asks for no children.
        if(list == null || list.size() == 0) {
            groupNames = new String[]{};
            return;
        }
        childPositions.clear();

        // Index 0 collects Unit items and index 1 collects Employee items. Empty ones are pruned
        // below.
        groupNames = new String[] {"下属组织","下属人员"};

        //一定要先初始化childLists，否则会出现空指针
        childLists = new ArrayList<ArrayList<Object>>(groupNames.length);
        for(int i=0 ;i<groupNames.length;i++){
            ArrayList<Object> childList = new ArrayList<Object>();
            childLists.add(childList);
        }

        // Items that are neither Unit nor Employee fall through both checks and are not shown.
        Iterator<?> iterator = list.iterator();
        while(iterator.hasNext()){
            Object object = iterator.next();
            if(object instanceof Unit){
                childLists.get(0).add(object);
            }else if(object instanceof Employee){
                childLists.get(1).add(object);
            }
        }

        // Removes empty sections and steps i and size back so the shifted next entry is checked.
        // Example: no units, so i=0 is removed, i becomes -1 and then 0, size becomes 1, and the
        // employee section now sits at index 0 with the title "下属人员".
        for(int i=0,size=groupNames.length;i<size;i++){
            if(childLists.get(i).size()==0){
                childLists.remove(i);
                groupNames = (String[]) ArrayUtils.remove(groupNames, i);
                size--;
                i--;
            }
        }
    }

    /**
     * Returns true only when the address was added. It returns false both when an existing address
     * was removed and when there is no selection list.
     */
    public boolean toggleAddress(String addr,String personal){
        Address address = new Address(addr,personal);
        if(selectedAddresses!=null){

            if(!selectedAddresses.contains(address)){
                selectedAddresses.add(address);
                return true;
            }else{
                selectedAddresses.remove(address);
            }
        }
        return false;
    }


    @Override
    public int getGroupCount() {
        if(groupNames!=null){
            return groupNames.length;
        }

        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // childLists.get throws if groupPosition is out of range, so callers must pass a position
        // below getGroupCount.
        if(childLists!=null&&childLists.get(groupPosition)!=null){
            return childLists.get(groupPosition).size();
        }
        return 0;
    }

    public String getGroupName(int groupPosition){
        return groupNames[groupPosition];
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        //由此可见childLists的元素为一个ArrayList<type>，一定要确定type类型，否则类型检测出错
        return childLists.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Mixes group, child and the unit's DpID or the employee's uid hash. Example: group 1,
        // child 2 gives 31 + 2 + hash. Any child that is not a Unit is cast to Employee.
        Object object = getChild(groupPosition,childPosition);
        if(object instanceof Unit){
            return groupPosition*31+childPosition+((Unit)object).getDpID().hashCode();
        }else{
            return groupPosition*31+childPosition+((Employee)object).getUid().hashCode();
        }

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        AvatarGroupViewHolder holder;
        // The layout is inflated only for a new row. A recycled row reuses the holder kept in its
        // tag.
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.cms_group_item, null);
            holder = new AvatarGroupViewHolder();
            holder.groupNameView = (TextView) convertView.findViewById(R.id.group_name);
            convertView.setTag(holder);
        }else{
            holder = (AvatarGroupViewHolder) convertView.getTag();
        }

        // The background is set on every bind because a recycled header may carry the other state.
        if(isExpanded){
            convertView.setBackgroundResource(R.drawable.title_bar_unfold);
        }else{
            convertView.setBackgroundResource(R.drawable.title_bar_packup);
        }

        //进行填充
        holder.groupNameView.setText(getGroupName(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        AvatarChildViewHolder holder;
        int layoutType;
        // Rows are recycled between unit and employee children, so the visibility of both
        // sub-layouts is set explicitly on every bind below.
        if(null == convertView){
            convertView = View.inflate(context, R.layout.email_multi_addrss_child_item1, null);
            holder = new AvatarChildViewHolder();
            holder.unitName = (TextView) convertView.findViewById(R.id.unit_name);
            holder.childLayout = convertView.findViewById(R.id.childView);
            holder.favourBox = (CheckBox)convertView.findViewById(R.id.contact_favour_tag);
            holder.nameView = (TextView)convertView.findViewById(R.id.contact_name);
            holder.titleView = (TextView)convertView.findViewById(R.id.contact_title);
            holder.unitLinear =(LinearLayout)convertView.findViewById(R.id.unit_name_linear);
            holder.avatarView =(MyCircleImageView) convertView.findViewById(R.id.contact_swipe_front_namepic);
            convertView.setTag(holder);
        }else {
            holder = (AvatarChildViewHolder) convertView.getTag();
        }

        final Object tmpObject =  getChild(groupPosition, childPosition);

        //判断Int类型：1为组织，2为人员
        if(tmpObject instanceof Unit ){
            layoutType = 1;
        }else{
            layoutType = 2;
        }

        if(tmpObject!=null){
            if(1==layoutType){
                holder.childLayout.setVisibility(View.GONE);
                holder.unitLinear.setVisibility(View.VISIBLE);
                Unit childUnit = (Unit)tmpObject;
                holder.unitName.setText(childUnit.getcName());
            }else if(2==layoutType){
                holder.childLayout.setVisibility(View.VISIBLE);
                holder.unitLinear.setVisibility(View.GONE);
                Employee  employee=(Employee)tmpObject;
                holder.nameView.setText(employee.getName());
                // The avatar uses the record looked up by uid, not the list item; the name and
                // email still come from the list item.
                Employee employeeTmp=employeeDao.getEmployeeByCode(employee.getUid());
                loadAvatar(employeeTmp,holder);
                String email = employee.getEmail();
                Timber.d("email 11:"+email);
                if(!StringUtils.isEmptyOrNull(email)){
                    holder.titleView.setText(email);
                    //判断是否被选中
                    Address address = new Address(email, null);

                    // Membership is tested with an Address built from the email alone and a null
                    // personal part.
                    if(selectedAddresses.contains(address)){
                        holder.favourBox.setChecked(true);
                    }else{
                        holder.favourBox.setChecked(false);
                    }
                    holder.favourBox.setVisibility(View.VISIBLE);
                    // The same colour is applied in both branches so a recycled row never keeps
                    // another colour.
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.persontext));
                }else{
                    holder.titleView.setText(null);
                    holder.favourBox.setVisibility(View.INVISIBLE);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.persontext));
                }
            }

        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        Object object =  getChild(groupPosition, childPosition);
        // Employees without an email cannot be selected. Units and any other child are always
        // selectable.
        if(object instanceof Employee){
            return StringUtils.hasText(((Employee)object).getEmail());
        }
        return true;
    }


    class AvatarGroupViewHolder {
        TextView groupNameView;
    }

    class AvatarChildViewHolder {
        /** 按部门分组时，部门的名字 */
        TextView unitName;
        View childLayout;
        LinearLayout unitLinear;
        CheckBox favourBox;
        /** 员工姓名 */
        TextView nameView;
        /** 员工邮箱 */
        TextView titleView;
        MyCircleImageView avatarView;
    }

    public void setData(List<?> list){
        populateGroups(list);
        notifyDataSetChanged();
    }

    public void loadAvatar(Employee employeeTmp,AvatarChildViewHolder holder){
        // A non-empty head image path is appended to the server URL and loaded asynchronously,
        // with the default avatar as placeholder. Otherwise the default avatar bitmap is set
        // directly, so a recycled row drops the previous image.
        if (!com.melletix.k9.helper.StringUtils.isNullOrEmpty(employeeTmp.getHeadimage())) {
            String url = AppConfig.getServerUrl() + employeeTmp.getHeadimage();
            ImageLoader.with(
                    context).load(url)
                    .placeholder(R.drawable.login_default_avatar).into(holder.avatarView);
        } else {
            Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.login_default_avatar)).getBitmap();
            holder.avatarView.setImageBitmap(bm);
        }
    }

    public void setChildPosition(int group,int position){
        childPositions.put(group, position);
    }

    /**
     * Returns 0 for a group with no recorded position.
     */
    public int getChildPosition(int group){
        if(childPositions.containsKey(group)){
            return childPositions.get(group);
        }
        return 0;
    }
}
