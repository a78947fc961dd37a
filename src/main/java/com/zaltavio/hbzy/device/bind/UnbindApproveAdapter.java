/*
 * Lists unbind approval entries, each row showing a name, a department and a checkbox. Selection
 * is kept as one set of employee codes, and the adapter passes that same set to every row holder.
 * Toggling a row or selecting all changes the set, then calls notifyDataSetChanged so every
 * visible row rebinds and reads its checkbox state from the set. getSelectedCodes hands out a copy
 * of the set as a list.
 */
package com.zaltavio.hbzy.device.bind;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltavio.hbzy.BaseListAdapter;
import com.zaltavio.hbzy.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UnbindApproveAdapter extends BaseListAdapter
{
    @Override
    protected com.zaltavio.hbzy.ViewHolder createHolder(int i, View listItemView) {
        // Delegates to createHolder2 so the holder is built as the nested typed ViewHolder.
        return createHolder2(i, listItemView);
    }
    protected ViewHolder createHolder2(int i, View listItemView) {
        // Passes the adapter's own set rather than a copy, so a holder sees later toggles without
        // being rebuilt.
        return new ViewHolder(listItemView, this.selectedCodes);
    }
    static class ViewHolder extends com.zaltavio.hbzy.ViewHolder<DeviceBindingBeans.GetUnbindApproveListAnswer.UnbindApproveInfo> {
        public ViewHolder(View view, HashSet<String> selectedCodes) {
            super(view);
            this.selectedCodes = selectedCodes;
            this.nameText = (TextView) view.findViewById(com.ixvolio.hbzydc.R.id.name);
            this.deptText = (TextView) view.findViewById(R.id.userdept);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
        private HashSet<String> selectedCodes;
        private TextView nameText;
        private TextView deptText;
        private CheckBox checkBox;
        @Override
        protected void bind(DeviceBindingBeans.GetUnbindApproveListAnswer.UnbindApproveInfo data) {
            this.nameText.setText(data.PNAME);
            this.deptText.setText(data.dept);
            // The checkbox state comes only from set membership, so a recycled row view never
            // keeps the previous item's tick.
            this.checkBox.setChecked(selectedCodes.contains(data.EMP_CODE));
        }
    }
    public UnbindApproveAdapter(Context context, List data) {
        super(context, data, R.layout.userunbunding_item);
    }
    private HashSet<String> selectedCodes = new HashSet<>();
    public void toggleSelection(int idx) {
        Object tmp = getItem(idx);
        if (tmp != null) {
            DeviceBindingBeans.GetUnbindApproveListAnswer.UnbindApproveInfo info = (DeviceBindingBeans.GetUnbindApproveListAnswer.UnbindApproveInfo) tmp;
            String empCode = info.EMP_CODE;
            // Selection is keyed by EMP_CODE, so rows sharing a code are ticked and unticked
            // together.
            if (selectedCodes.contains(empCode)) {
                selectedCodes.remove(empCode);
            } else {
                selectedCodes.add(empCode);
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Passing true adds every current item's code to the set; passing false empties the whole set,
     * including codes of items no longer listed.
     */
    public void selectAll(boolean selectAll) {
        if (selectAll) {
            List<DeviceBindingBeans.GetUnbindApproveListAnswer.UnbindApproveInfo> items = getItems();
            if (items != null && !items.isEmpty()) {
                for (DeviceBindingBeans.GetUnbindApproveListAnswer.UnbindApproveInfo item : items) {
                    selectedCodes.add(item.EMP_CODE);
                }
            }
        } else {
            selectedCodes.clear();
        }
        notifyDataSetChanged();
    }
    public List<String> getSelectedCodes() {
        // The list is a copy, so callers can change it without touching the selection, and its
        // order follows the HashSet, not the rows.
        List selectedArray = new ArrayList<>(selectedCodes);
        return (List<String>) selectedArray;
    }
}
