/*
 * Lists employees from a search result as rows with a name, an email and a checkbox. The checkbox
 * mirrors membership of the email in a selection list shared with the caller, and toggleAddress
 * edits that list. When the search keyword has text and does not start with "0" or "1", matching
 * parts of the employee's short name are highlighted in white on blue. setData swaps both the list
 * and the keyword and redraws.
 */
package com.zaltavio.hbzy.email.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltavio.mail.ui.Address;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.Employee;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ContactQueryAdapter extends BaseAdapter {
    private Context context;
    private List<Employee> employees;
    private String keyword;
    /**
     * The caller's list object. toggleAddress changes it in place, and binding calls contains on
     * it for employees that have an email.
     */
    private ArrayList<Address> selectedAddresses = null;

    public ContactQueryAdapter(List<Employee> employees, Context context, String keyword ,ArrayList<Address> selected){
        this.employees=employees;
        this.selectedAddresses = selected;
        this.context=context;
        this.keyword = keyword;
    }
    @Override
    public int getCount() {
        if(employees!=null){
            return employees.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return  getEmployee(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    /**
     * Returns null only when no list is set; an index past the end throws from List.get.
     */
    public Employee getEmployee(int position){
        if(employees!=null){
            return  employees.get(position);
        }
        return null;
    }

    /**
     * Returns true when the address is added. It returns false when it is removed or when there is
     * no selection list.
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
    public View getView(int position, View convertView, ViewGroup parent) {

        QueryViewHolder holder;
        if(null==convertView){
            // The row is inflated once and its views are cached in a holder kept in the tag for
            // reuse.
            convertView= View.inflate(context, R.layout.email_multi_addrss_query_item1, null);
            holder = new QueryViewHolder();
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.contact_favour_tag);
            holder.nameView = (TextView)convertView.findViewById(R.id.contact_name);
            holder.emailView = (TextView)convertView.findViewById(R.id.contact_title);
            convertView.setTag(holder);
        }else{
            holder = (QueryViewHolder) convertView.getTag();
        }

        Employee employee = getEmployee(position);
        if(employee!=null){

            //设置显示内容
            String email =employee.getEmail();
            Timber.d("email query:" +email);
            if(!StringUtils.isEmptyOrNull(email)){
                holder.emailView.setText(email);
                Address address = new Address(employee.getEmail(), null);

                // Checked state is set on every bind so a recycled row never keeps a previous
                // row's tick.
                if(selectedAddresses.contains(address)){
                    holder.checkBox.setChecked(true);
                }else{
                    holder.checkBox.setChecked(false);
                }
            }else{
                holder.emailView.setText(null);
                holder.checkBox.setChecked(false);
            }

            //显示姓名
            String name = employee.getName();
            // The plain name is set first and is replaced by the highlighted version below only
            // when the keyword condition holds.
            holder.nameView.setText(name);

            //根据关键字将文字高亮显示
            if(StringUtils.hasText(keyword)&&!keyword.startsWith("0")&&!keyword.startsWith("1")&&!keyword.startsWith("0")&&!keyword.startsWith("1")){
                String shortName = employee.getsName();
                String longName  = employee.getfName();

                SpannableString spStrName  = new SpannableString(name);
                // The long name is wrapped in parentheses, which shifts every index by one.
                SpannableString spStrLongName  = new SpannableString("("+longName+")");

                // Example: long name "abc" with keyword "b" gives index 1, so the span on "(abc)"
                // covers 2 to 3, which is the "b".
                int index = longName.indexOf(keyword);
                if(index!=-1){
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
                    spStrLongName.setSpan(colorSpan, index+1, index+1+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.BLUE);
                    spStrLongName.setSpan(backgroundColorSpan, index+1, index+1+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // An exact match of the whole long name highlights the entire displayed name.
                if(keyword.equals(longName)){
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
                    spStrName.setSpan(colorSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.BLUE);
                    spStrName.setSpan(backgroundColorSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The match index is searched in the short name and applied to the displayed name
                // string.
                index = shortName.indexOf(keyword);
                if(index!=-1){
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
                    spStrName.setSpan(colorSpan, index, index+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.BLUE);
                    spStrName.setSpan(backgroundColorSpan, index, index+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.nameView.setText(spStrName);
            }
        }
        return convertView;
    }

    class QueryViewHolder{
        CheckBox checkBox;
        TextView nameView;
        TextView emailView;
    }

    /**
     * The keyword is replaced together with the list so the highlighting matches the new results.
     */
    public void setData(List<Employee> list, String keyword){
        this.employees = list;
        this.keyword = keyword;
        notifyDataSetChanged();
    }
}
