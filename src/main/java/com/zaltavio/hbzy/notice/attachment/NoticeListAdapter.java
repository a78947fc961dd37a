/*
 * Binds notices to the same row layout as the flagged list, with the same unread handling, but
 * always hides the attachment marker. Views are recycled through convertView, with a holder kept
 * in the view's tag so child lookups happen once per inflated row, and item ids are positions. The
 * notice list is held by reference, not copied.
 */
package com.zaltavio.hbzy.notice.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.notice.Notice;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
    private Context context;
    private List<Notice> items;
    private LayoutInflater inflater;

    public NoticeListAdapter(Context context, List<Notice> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeListViewHolder holder;

        // The holder caches the five child views so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new NoticeListViewHolder();
            convertView = inflater.inflate(R.layout.activity_notice_list_item,
                    parent, false);
            holder.contentView = (TextView) convertView.findViewById(R.id.noticecontent);
            holder.timeView = (TextView) convertView.findViewById(R.id.noticetime);
            holder.unreadIcon = (ImageView) convertView.findViewById(R.id.notice_unread);
            holder.zwView = (TextView) convertView.findViewById(R.id.zw);
            holder.attachmentIcon = (TextView) convertView.findViewById(R.id.fj);
            convertView.setTag(holder);
        } else {
            holder = (NoticeListViewHolder) convertView.getTag();
        }

        // Hidden on every call, recycled rows included, so this list never shows the attachment
        // marker whatever each notice holds.
        holder.attachmentIcon.setVisibility(View.GONE);
        holder.contentView.setText(items.get(position).getContent());
        holder.timeView.setText(items.get(position).getTime());
        // The read state must be non-null; "0" marks an unread notice and shows the icon, and any
        // other value hides it again on a recycled row.
        if (items.get(position).getReadState().equals("0")) {
            holder.unreadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.unreadIcon.setVisibility(View.GONE);
        }

        holder.zwView.setText(items.get(position).getBodyText());

        return convertView;
    }

    class NoticeListViewHolder {
        TextView contentView;
        TextView timeView;
        ImageView unreadIcon;
        TextView zwView;
        TextView attachmentIcon;
    }
}
