package com.zaltavio.hbzy.agent.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.model.AgentFile;

import java.util.List;

/**
 * 附件列表：未下载（"0"）点一下下载，已下载（"1"）点一下打开、长按删除，下载中（"2"）不响应；
 * 动作以消息交给页面的 handler（2 下载，3 打开，1 删除，位置在 "fjposition"）
 */
public class AgentFileAdapter extends BaseAdapter {
    private final Context context;
    private final List<AgentFile> files;
    private final Handler handler;

    public AgentFileAdapter(Context context, List<AgentFile> files, Handler handler) {
        this.context = context;
        this.files = files;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return files == null ? 0 : files.size();
    }

    @Override
    public AgentFile getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.agent_file_item, parent, false);
        }
        final AgentFile file = getItem(position);
        ((TextView) convertView.findViewById(R.id.agent_file_name)).setText(file.getFilename());
        TextView state = (TextView) convertView.findViewById(R.id.agent_file_state);
        // Any state other than "1" or "2", null included, is labelled as download.
        state.setText("1".equals(file.getFilestate()) ? "打开" : "2".equals(file.getFilestate()) ? "下载中" : "下载");
        // Listeners are set again on every bind because rows are recycled; each captures this
        // bind's file and position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null counts as not downloaded; "2" and unknown states do nothing on click.
                if ("0".equals(file.getFilestate()) || file.getFilestate() == null) {
                    send(2, position);
                } else if ("1".equals(file.getFilestate())) {
                    send(3, position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Other states return false so the long press is not consumed.
                if ("1".equals(file.getFilestate())) {
                    send(1, position);
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * The position is an index into the list as bound here, not a file id.
     */
    private void send(int what, int position) {
        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putInt("fjposition", position);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
