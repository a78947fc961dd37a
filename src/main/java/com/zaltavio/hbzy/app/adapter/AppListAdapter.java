/*
 * Binds a list of AppDownloader entries to rows of the appinstall_list_item layout, reusing row
 * views through a holder kept in each row's tag. For every row, getView reads the entry, fills the
 * labels and icon from its getters, and calls refresh on it. It then picks the row's look from
 * isDownloaded and isInstalled, the same two checks isEnabled uses to make such rows unclickable.
 */
package com.zaltavio.hbzy.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.app.AppDownloader;
import com.zaltavio.hbzy.view.webimageview.WebImageView;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private List<AppDownloader> apps;
    private LayoutInflater inflater;
    private Context context;
    public AppListAdapter(Context context, List<AppDownloader> apps) {
        this.context = context;
        this.apps = apps;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never asks getView or getApp for a
        // position.
        if (apps==null) {
            return 0;
        }
        return apps.size();
    }
    @Override
    public Object getItem(int position) {
        return getApp(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public AppDownloader getApp(int position) {
        return apps.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose entry is already downloaded or installed report as disabled, so clicks on
        // them are not delivered; all other rows stay clickable.
        AppDownloader download = getApp(position);
        if(download.isDownloaded()||download.isInstalled()) {
            return false;
        }
        return true;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppDownloader app = apps.get(position);
        AppItemHolder holder;
        // Child views are looked up only for a freshly inflated row; a reused row gets its holder
        // back from the tag, which saves repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.appinstall_list_item, null);
            holder = new AppItemHolder();
            holder.icon = (WebImageView) convertView.findViewById(R.id.applist_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.applist_name);
            holder.sizeText =  (TextView) convertView.findViewById(R.id.applist_size);
            holder.versionText =(TextView)convertView.findViewById(R.id.applist_sver);
            holder.actionText = (TextView) convertView.findViewById(R.id.applist_btnDownload);
            holder.arrow = (ImageView) convertView.findViewById(R.id.downloadArrowIcon);
            convertView.setTag(holder);
        } else {
            holder = (AppItemHolder)convertView.getTag();
        }
        holder.icon.loadImage(context,app.getTitle());
        holder.nameText.setText(app.getFileName());
        holder.sizeText.setText("大小:"+app.getLocalPath());
        holder.versionText.setText("版本:"+app.getAppCode());
        // refresh runs after the labels are set but before the state checks, so isDownloaded and
        // isInstalled below see the refreshed state.
        app.refresh();
        
        // Downloaded is checked before installed, so an entry that reports both shows the first
        // label; only an entry that reports neither shows the arrow and hides the action text.
        if(app.isDownloaded()){
            holder.arrow.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionText.setText("下载中");
        }else if(app.isInstalled()){
            holder.arrow.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionText.setText("已安装");
        }else{
            holder.arrow.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds one row's child views and is stored as that row's tag.
     */
    private static class AppItemHolder{
        TextView nameText;
        TextView actionText;
        TextView versionText;
        TextView sizeText;
        WebImageView icon;
        ImageView arrow;
    }
}
