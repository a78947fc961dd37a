package com.zaltavio.hbzy.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.model.AgentModel;

import java.util.List;

/**
 * 待办/已办列表：标题、所属应用、提交人和时间
 */
public class AgentListAdapter extends BaseAdapter {
    private final Context context;
    private List<AgentModel> items;

    public AgentListAdapter(Context context, List<AgentModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<AgentModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void updateData(List<AgentModel> items) {
        setItems(items);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public AgentModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.agent_list_item, parent, false);
        }
        AgentModel model = getItem(position);
        ((TextView) convertView.findViewById(R.id.agent_item_title)).setText(model.getTaskTitle());
        ((TextView) convertView.findViewById(R.id.agent_item_app)).setText(model.getAppName());
        String person = model.getSubmitorName() == null || model.getSubmitorName().isEmpty() ? model.getApplicant() : model.getSubmitorName();
        ((TextView) convertView.findViewById(R.id.agent_item_person)).setText(person);
        String time = model.getCompleteTime() == null || model.getCompleteTime().isEmpty() ? model.getStartTime() : model.getCompleteTime();
        ((TextView) convertView.findViewById(R.id.agent_item_time)).setText(time);
        return convertView;
    }
}
