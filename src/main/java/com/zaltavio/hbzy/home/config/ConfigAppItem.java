package com.zaltavio.hbzy.home.config;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.database.app.AppObject;

import java.util.ArrayList;
import java.util.List;

public class ConfigAppItem extends com.mikepenz.fastadapter.items.AbstractItem<ConfigAppItem, ConfigAppItem.ViewHolder> {
    private Context context;
    private AppObject appObject;

    public ConfigAppItem(Context context, AppObject appObject) {
        this.context = context;
        this.appObject = appObject;
    }

    public static List<ConfigAppItem> fromAppObjects(List<AppObject> appObjects, Context context) {
        List<ConfigAppItem> configAppItems = new ArrayList<>();
        for (AppObject appObject : appObjects) {
            configAppItems.add(new ConfigAppItem(context, appObject));
        }
        return configAppItems;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        if (!TextUtils.isEmpty(appObject.getAvatarUrl())) {
            ImageLoader.with(context)
                    .load(appObject.getAvatarUrl())
                    .placeholder(R.drawable.login_default_avatar)
                    .into(holder.avatar);
        }

        holder.nameView.setText(appObject.getName());

        bindBadges(holder);

    }

    private void bindBadges(ViewHolder holder) {
        if(appObject.getUnreadCount() > 0){
            holder.newDotView.setVisibility(View.VISIBLE);
            holder.newDotView.setText(String.valueOf(appObject.getUnreadCount()));
        }
        else {
            holder.newDotView.setVisibility(View.GONE);
        }

        if(appObject.getFuncCode().equals("QCHC")){
            holder.hcLabelView.setVisibility(View.VISIBLE);
            holder.hcLabelView.setText(appObject.getHcLabel());
        }
        else {
            holder.hcLabelView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fast_item_small_navigation_item;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView avatar;
        protected TextView nameView;
        protected TextView newDotView;
        protected TextView hcLabelView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.myselfconfigimage);
            nameView = (TextView) itemView.findViewById(R.id.myselfconfigname);
            newDotView = (TextView) itemView.findViewById(R.id.myselfconfigNewDot);
            hcLabelView = (TextView) itemView.findViewById(R.id.myselfconfighc);
        }
    }

}
