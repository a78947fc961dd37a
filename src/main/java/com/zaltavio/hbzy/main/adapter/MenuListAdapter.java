/*
 * A fixed seven-row menu list whose titles and icons come from two parallel resource arrays
 * indexed by position, so the arrays must keep the same length and order. An OtherAppChecker is
 * created with the adapter and counts missing apps at once and again on each refresh. Rows are
 * recognised by their displayed title text: the two matching rows show a gap, and the install row
 * shows a badge of "1" when the checker reports that an update is needed.
 */
package com.zaltavio.hbzy.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.deamon.OtherAppChecker;

public class MenuListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Its order must match iconIds; getCount uses this array's length.
     */
    private Integer[] titleIds = {
            R.string.person_message, R.string.setting_password, R.string.setting,
            R.string.maintian, R.string.install, R.string.helper, R.string.feedback
    };

    private Integer[] iconIds = {
            R.drawable.icon_frontset_manmess, R.drawable.icon_frontset_changepassword,
            R.drawable.icon_frontset_set, R.drawable.icon_frontset_maintain,
            R.drawable.icon_frontset_install, R.drawable.icon_frontset_helper,
            R.drawable.icon_frontset_feedback
    };

    private OtherAppChecker unreadHelper;
    private int unreadCount;

    public MenuListAdapter(Context context) {
        this.context = context;
        unreadHelper = new OtherAppChecker(context);
        unreadCount = unreadHelper.countMissingApps();
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is just its position, since each row is fully described by the two arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View cachedView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        MenuViewHolder menuViewHolder;
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.main_app_list_item, null);
            menuViewHolder = new MenuViewHolder();
            menuViewHolder.icon = (ImageView) itemView.findViewById(R.id.menu_item_Img);
            menuViewHolder.title = (TextView) itemView.findViewById(R.id.menu_item_Text);
            menuViewHolder.badge = (TextView) itemView.findViewById(R.id.menu_otherAppCount);
            menuViewHolder.gap = itemView.findViewById(R.id.menu_item_gap);
            itemView.setTag(menuViewHolder);
            cachedView = itemView;
        } else {
            menuViewHolder = (MenuViewHolder) itemView.getTag();
        }
        menuViewHolder.title.setText(titleIds[position]);
        // Matching is done on the displayed text, so a title resource whose text differs from
        // these literals will not match.
        if (menuViewHolder.title.getText().equals("密码修改") ||
                menuViewHolder.title.getText().equals("应用安装")) {
                menuViewHolder.gap.setVisibility(View.VISIBLE);
        }
        menuViewHolder.icon.setBackgroundResource(iconIds[position]);
        // The badge shows "1" whenever an update is needed, whatever the missing-app count is.
        if (menuViewHolder.title.getText().equals("应用安装")) {
            if (unreadHelper.needsUpdate()) {
                menuViewHolder.badge.setVisibility(View.VISIBLE);
                menuViewHolder.badge.setText("1");
            } else {
                menuViewHolder.badge.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    /**
     * Recounts, then invalidates the data so the list rebuilds its rows.
     */
    public void refreshUnreadCount() {
        unreadCount = unreadHelper.countMissingApps();
        notifyDataSetInvalidated();
    }

    class MenuViewHolder {
        ImageView icon;
        TextView title;
        TextView badge;
        View gap;
    }
}
