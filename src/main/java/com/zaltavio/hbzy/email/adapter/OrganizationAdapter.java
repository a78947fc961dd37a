/*
 * Expandable list adapter that splits a mixed list of Unit and Employee objects into two groups,
 * units and then employees. Any group left empty is removed along with its name, so group 0 holds
 * employees when there are no units. Each child row is inflated from one layout, which is switched
 * between a unit row and an employee row on every bind. positionMap keeps a caller-supplied
 * position for each group, defaults to 0, and is cleared on rebuild. setData rebuilds everything
 * and notifies the list.
 */
package com.zaltavio.hbzy.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.Employee;
import com.zaltavio.hbzy.contact.Unit;

import org.apache.commons.lang.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrganizationAdapter extends BaseExpandableListAdapter {

    /**
     * Holds one inner list per group, kept index-aligned with groupNames, including after empty
     * groups are removed.
     */
    private ArrayList<ArrayList<Object>> childrenList;
    /**
     * Holds one entry per Employee, in input order. An entry is true when getFavour() is nonzero.
     */
    private List<Boolean> favourFlags = new ArrayList<Boolean>();
    private Context context;
    private String[] groupNames;

    private HashMap<Integer, Integer> positionMap = new HashMap<Integer,Integer>();

    /**
     * @param context
     * @param persons
     */
    public OrganizationAdapter(Context context, List<?> persons) {
        super();
        this.context = context;
        buildData(persons);
    }

    /**
     * 构建数据
     * 
     * @param persons
     */
    private void buildData(List<?> persons) {
        // Null or empty input returns before the clears, so childrenList, favourFlags and
        // positionMap keep their previous contents. getGroupCount then reports 0.
        if (persons == null || persons.size() == 0) {
            groupNames = new String[0];
            return;
        }
        
        favourFlags.clear();
        positionMap.clear();
        groupNames = new String[] { "下属组织", "下属人员" };
        childrenList = new ArrayList<ArrayList<Object>>(groupNames.length);
       
        for (int i = 0; i < groupNames.length; i++) {
            ArrayList<Object> group = new ArrayList<Object>();
            childrenList.add(group);
        }
        
        // Objects that are neither Unit nor Employee are skipped.
        for (Object per : persons) {
            if (per instanceof Unit) {
                childrenList.get(0).add(per);
            }
            else if (per instanceof Employee) {
                childrenList.get(1).add(per);
                boolean check = false;
                if (((Employee) per).getFavour() != 0) {
                    check = true;
                }
                favourFlags.add(check);
            }
        }
        // drop empty groups together with their names
        for (int i = 0, s = groupNames.length; i < s; i++) {
            if (childrenList.get(i).size() == 0) {
                childrenList.remove(i);
                groupNames = (String[]) ArrayUtils.remove(groupNames, i);
                --s;
                --i;
            }
        }
    }

    /*
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {

        return groupNames != null ? groupNames.length : 0;
    }

    /*
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenList != null && childrenList.get(groupPosition) != null ? childrenList.get(groupPosition).size()
                : 0;
    }

    /*
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {

        return getGroupName(groupPosition);
    }

    /**
     * 获取组名称
     * 
     * @param groupPosition
     * @return
     */
    public String getGroupName(int groupPosition) {
        return groupNames[groupPosition];
    }

    /*
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return childrenList.get(groupPosition).get(childPosition);
    }

    /*
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /*
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is 31 * group + child + the hash of the unit's dpID or the employee's uid.
        // Example: group 1, child 2, uid hash 100 gives 31 + 2 + 100 = 133. Any child that is not
        // a Unit is cast to Employee.
        Object object = getChild(groupPosition, childPosition);
        if (object instanceof Unit) {
            return 31 * groupPosition + childPosition + ((Unit) object).getDpID().hashCode();
        }
        else {
            return 31 * groupPosition + childPosition + ((Employee) object).getUid().hashCode();
        }
    }

    /*
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        // The list is told that ids do not stay tied to items across data changes.
        return false;
    }

    /*
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    // 这个函数会被调用很多次，需要做一些优化来避免重复产生一些已经存在的Widget
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        GroupViewHolder holder;
        // New views get a holder stored in their tag. Recycled views reuse that holder instead of
        // looking up their child views again.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.cms_group_item, null);
            holder = new GroupViewHolder();
            holder.groupNameView = (TextView) view.findViewById(R.id.group_name);
            view.setTag(holder);
        }
        else {
            holder = (GroupViewHolder) view.getTag();
        }

        // The background is set on every call, because a recycled view may still show the other
        // state.
        if (isExpanded) { // ture is Expanded or false is not isExpanded
            view.setBackgroundResource(R.drawable.title_bar_unfold);
        }
        else {
            view.setBackgroundResource(R.drawable.title_bar_packup);
        }
        holder.groupNameView.setText(getGroupName(groupPosition));
        return view;
    }

    /*
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ChildViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.contact_organization_item, null);
            holder = new ChildViewHolder();
            holder.unitName = (TextView) view.findViewById(R.id.unit_name);
            holder.childView = view.findViewById(R.id.childView);
            holder.callButton = (Button) view.findViewById(R.id.contact_call);
            holder.deptView = (TextView) view.findViewById(R.id.contact_deptname);
            holder.favourCheck = (CheckBox) view.findViewById(R.id.contact_favour_tag);
            holder.nameView = (TextView) view.findViewById(R.id.contact_name);
            holder.numberView = (TextView) view.findViewById(R.id.contact_number);
            holder.titleView = (TextView) view.findViewById(R.id.contact_title);
            holder.groupNameView = (TextView) view.findViewById(R.id.contact_group_name);
            // The group label and favour checkbox are hidden once at inflation. Binding never
            // touches them, so they stay hidden for every row.
            holder.groupNameView.setVisibility(View.GONE);
            holder.favourCheck.setVisibility(View.GONE);
            holder.unitNameLayout=(LinearLayout) view.findViewById(R.id.unit_name_linear);
            view.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) view.getTag();
        }
        Object object = (Object) getChild(groupPosition, childPosition);
        // Type 1 means a unit and type 2 anything else. Both layouts are toggled on every bind,
        // because a recycled view may last have shown the other type.
        int type = object instanceof Unit ? 1 : 2;
        if (object != null) {
            if (1 == type) {
                holder.childView.setVisibility(view.GONE);
                holder.unitNameLayout.setVisibility(view.VISIBLE);
                Unit unit = (Unit) object;
                holder.unitName.setText(unit.getcName());
            }
            else if (2 == type) {
                holder.childView.setVisibility(view.VISIBLE);
                holder.unitNameLayout.setVisibility(view.GONE);
                Employee employeeObj = (Employee) object;
                holder.deptView.setText(employeeObj.getpName());
                holder.nameView.setText(employeeObj.getName());
                holder.numberView.setText(employeeObj.getEmail());
                holder.titleView.setText(employeeObj.gettName());
            }
        }
        return view;
    }

    /*
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * Rebuilds the groups from the new list and then notifies the list so it redraws.
     */
    public void setData(List<?> persons) {
        buildData(persons);
        notifyDataSetChanged();
    }

    public void putPosition(int groupPosition, int position) {
        positionMap.put(groupPosition, position);
    }

    /**
     * Returns 0 for a group with no stored position.
     */
    public int getPosition(int groupPosition) {
        return (positionMap.containsKey(groupPosition)) ? positionMap.get(groupPosition) : 0;
    }

    class GroupViewHolder {
        TextView groupNameView;

    }

    class ChildViewHolder {
        TextView unitName;
        View childView;
        LinearLayout unitNameLayout;
        Button callButton;
        TextView deptView;
        CheckBox favourCheck;
        TextView nameView;
        TextView numberView;
        TextView titleView;
        TextView groupNameView;
    }

}
