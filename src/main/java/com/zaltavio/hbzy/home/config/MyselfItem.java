package com.zaltavio.hbzy.home.config;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.items.AbstractItem;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的”与设置列表中的一行：图标、名称、未读数，清除缓存项另显示缓存大小
 */
public class MyselfItem extends AbstractItem<MyselfItem, MyselfItem.ViewHolder> {

    /**
     * Held for each item to load its icon.
     */
    private final Context context;
    private final HomeConfigBean.ConfigItem configItem;

    public MyselfItem(Context context, HomeConfigBean.ConfigItem configItem) {
        this.context = context;
        this.configItem = configItem;
    }

    public static List<MyselfItem> fromConfigItems(List<HomeConfigBean.ConfigItem> configItems, Context context) {
        List<MyselfItem> myselfItems = new ArrayList<>();
        for (HomeConfigBean.ConfigItem configItem : configItems) {
            myselfItems.add(new MyselfItem(context, configItem));
        }
        return myselfItems;
    }

    @Override
    public int getType() {
        return R.id.myself_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fast_item_small_navigation_item;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        // Shares HomeItem's icon and count rules, so both lists show a local icon first and 99+
        // above 99.
        HomeItem.bindIcon(context, holder.avatar, configItem);
        holder.nameView.setText(configItem.getName());
        HomeItem.bindCount(holder.newDotView, configItem.funUnread);
        // Only the clear-cache row shows a size; the label is hidden otherwise so a recycled row
        // does not keep another item's size.
        if (HomeMenuHelper.FUNC_CLEAR_CACHE.equals(configItem.funcCode)) {
            holder.hcLabelView.setVisibility(View.VISIBLE);
            holder.hcLabelView.setText(configItem.funSize);
        } else {
            holder.hcLabelView.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView nameView;
        final TextView newDotView;
        final TextView hcLabelView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.myselfconfigimage);
            nameView = (TextView) itemView.findViewById(R.id.myselfconfigname);
            newDotView = (TextView) itemView.findViewById(R.id.myselfconfigNewDot);
            hcLabelView = (TextView) itemView.findViewById(R.id.myselfconfighc);
        }
    }
}
