package com.zaltavio.hbzy.home.config;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.image.ImageLoader;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页宫格中的一项：图标、名称与未读数
 */
public class HomeItem extends AbstractItem<HomeItem, HomeItem.ViewHolder> {

    private final HomeConfigBean.ConfigItem configItem;

    public HomeItem(HomeConfigBean.ConfigItem configItem) {
        this.configItem = configItem;
    }

    public static List<HomeItem> fromConfigItems(List<HomeConfigBean.ConfigItem> configItems) {
        List<HomeItem> homeItems = new ArrayList<>();
        for (HomeConfigBean.ConfigItem configItem : configItems) {
            homeItems.add(new HomeItem(configItem));
        }
        return homeItems;
    }

    /**
     * 功能项图标的完整地址，相对地址以服务器地址为前缀；没有图标时为空串
     */
    static String iconUrlOf(HomeConfigBean.ConfigItem configItem) {
        String logo = configItem.getIconUrl();
        // Empty and absolute ("http" or "https") addresses are returned unchanged; null becomes
        // "".
        if (TextUtils.isEmpty(logo) || logo.startsWith("http")) {
            return logo == null ? "" : logo;
        }
        // For example, "/icons/a.png" becomes getServerUrl() + "icons/a.png", with the leading
        // slash dropped.
        return AppConfig.getServerUrl() + (logo.startsWith("/") ? logo.substring(1) : logo);
    }

    /**
     * 本地图标优先，其次服务器上的图标，以默认头像占位
     */
    static void bindIcon(Context context, ImageView view, HomeConfigBean.ConfigItem configItem) {
        // A resource id of 0 means no local icon, since Android never assigns 0.
        if (configItem.iconResId != 0) {
            view.setImageResource(configItem.iconResId);
        } else {
            ImageLoader.with(context)
                    .load(iconUrlOf(configItem))
                    .placeholder(R.drawable.login_default_avatar)
                    .into(view);
        }
    }

    /**
     * 未读数，超过 99 显示 99+，没有时隐藏
     */
    static void bindCount(TextView view, String unread) {
        int count;
        try {
            // Null, blank or non-numeric text counts as 0; " 5 " gives 5.
            count = unread == null ? 0 : Integer.parseInt(unread.trim());
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count > 0) {
            view.setVisibility(View.VISIBLE);
            // For example, 100 shows "99+".
            view.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            // Hidden rather than left as is, so a recycled row does not keep another item's count.
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getType() {
        // The type id keeps these rows apart from other item kinds in the same adapter.
        return R.id.home_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fast_item_icon_name_count;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        holder.name.setText(configItem.getName());
        bindIcon(holder.itemView.getContext(), holder.icon, configItem);
        bindCount(holder.count, configItem.funUnread);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView count;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            count = (TextView) itemView.findViewById(R.id.count);
        }
    }
}
