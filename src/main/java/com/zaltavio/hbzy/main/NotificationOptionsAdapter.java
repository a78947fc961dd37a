package com.zaltavio.hbzy.main;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltavio.hbzy.BaseListAdapter;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ViewHolder;
import com.zaltavio.hbzy.main.NotificationSettings.ItemSetting;

import java.util.List;

/**
 * One row per ItemSetting, showing its name and a radio button for its notification state.
 */
public class NotificationOptionsAdapter extends BaseListAdapter<ItemSetting, NotificationOptionsAdapter.OptionViewHolder> {

    public NotificationOptionsAdapter(Context context, List items) {
        super(context, items, R.layout.item_notification_options);
    }

    @Override
    protected OptionViewHolder createHolder(int itemViewType, View itemView) {
        return new OptionViewHolder(itemView);
    }

    /**
     * Linear search by id. The first match wins when ids repeat, and null is returned when the
     * list is empty or nothing matches.
     */
    public ItemSetting findItemById(int id) {
        if (!isEmpty()) {
            for (ItemSetting setting : getItems()) {
                if (setting.getId() == id) {
                    return setting;
                }
            }
        }
        return null;
    }

    public static class OptionViewHolder extends ViewHolder<ItemSetting> {

        private TextView nameView;

        private RadioButton checkBox;

        public OptionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.ixvolio.hbzydc.R.id.name);
            checkBox = itemView.findViewById(R.id.checkbox);
        }

        @Override
        protected void bind(ItemSetting data) {
            DebugLog.logDebug("NotificationSettingsAda", "bindData: " + data);
            // A null item leaves the row's previous text and check state in place.
            if (data != null) {
                nameView.setText(data.getName());
                // The radio button only displays the state. Taps are handled by the activity's
                // item click listener.
                checkBox.setChecked(data.acceptNotification());
            }
        }
    }
}
