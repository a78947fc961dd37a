/*
 * Lists clubs on top of GroupBaseAdapter, using a section header layout for header entries and a
 * group item layout for the rest. Each created row stores a ClubViewHolder as its tag, and
 * bindItemView reuses that holder to set the icon, name and header visibility for the entity. The
 * header-hiding flag is static, so setting it through one adapter affects every instance.
 */
package com.zaltavio.hbzy.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.group.entities.ClubEntity;

import java.util.List;

public class ClubListAdapter extends GroupBaseAdapter<ClubEntity> {
    private View.OnClickListener clickListener;
    /**
     * Static, so it is shared by all ClubListAdapter instances even though an instance method sets
     * it.
     */
    private static boolean hideTeamHeaders;
    public ClubListAdapter() {
        super(null);
    }

    public ClubListAdapter(List<ClubEntity> data) {
        super(data);
    }


    public void setHideTeamHeaders(boolean hideTeamHeaders) {
        this.hideTeamHeaders = hideTeamHeaders;
    }

    @Override
    public int getViewTypeCount() {
        // Two row types: 0 for header entries and 1 for everything else, as getItemViewType
        // returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list gives type 1 here.
        ClubEntity item = items != null ? items.get(position) : null;
        return item != null && item.isHeader() ? 0 : 1;
    }

    @Override
    protected View createItemView(ClubEntity item, int type) {
        // The layout is chosen from the item, not from the type argument, because GroupBaseAdapter
        // passes the row position in that argument.
        int layoutResId = (item != null && item.isHeader())
                ? R.layout.list_section_header : R.layout.list_group_item;

        View itemView = inflater.inflate(layoutResId, null);
        ClubViewHolder viewHolder = new ClubViewHolder(itemView);

        if (viewHolder.headerView != null) {
            viewHolder.headerView.setOnClickListener(clickListener);
        }

        itemView.setTag(viewHolder);
        return itemView;
    }

    @Override
    protected View bindItemView(ClubEntity item, View itemView) {
        ClubViewHolder viewHolder = (ClubViewHolder) itemView.getTag();
        if (viewHolder != null) {
            viewHolder.bind(item);
        }

        return itemView;
    }

    private static class ClubViewHolder {
        private ImageView icon;
        private TextView nameView;
        private ViewGroup headerView;

        public ClubViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.icon);
            // The name id comes from a different R class than the other views in this holder.
            nameView = (TextView) itemView.findViewById(com.ixvolio.hbzydc.R.id.name);
        }

        public void bind(ClubEntity data) {
            if (icon != null) {
                // An entity that is neither a group nor a team keeps whatever icon the recycled
                // view already showed.
                if (data.isGroup()) {
                    icon.setImageResource(R.drawable.quntaolun_icon);
                } else if (data.isTeam()) {
                    icon.setImageResource(R.drawable.taolunzutubiao_icon);
                }
            }

            if (nameView != null) {
                nameView.setText(data.clubname);
            }

            // A team header is visible only when the entity is a team header and the shared
            // hideTeamHeaders flag is false; the flag overrides the per-item choice.
            if (headerView != null) {
                if (data.isTeamHeader()) {
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.GONE);
                }

                if (hideTeamHeaders) {
                    headerView.setVisibility(View.GONE);
                }
            }
        }
    }
}
