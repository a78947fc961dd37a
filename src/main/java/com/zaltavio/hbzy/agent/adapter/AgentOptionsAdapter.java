package com.zaltavio.hbzy.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.model.AgentOptions;

import java.util.List;

/**
 * 审批意见列表：环节、办理人、意见、办理时间
 */
public class AgentOptionsAdapter extends BaseAdapter {
    private final Context context;
    private final List<AgentOptions> options;

    public AgentOptionsAdapter(Context context, List<AgentOptions> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public AgentOptions getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.agent_option_item, parent, false);
        }
        AgentOptions option = getItem(position);
        ((TextView) convertView.findViewById(R.id.agent_option_flow)).setText(option.getFlowName());
        ((TextView) convertView.findViewById(R.id.agent_option_dealer)).setText(option.getDeAlEr());
        ((TextView) convertView.findViewById(R.id.agent_option_content)).setText(option.getOpinioncontent());
        ((TextView) convertView.findViewById(R.id.agent_option_time)).setText(option.getDeAlTime());
        return convertView;
    }
}
