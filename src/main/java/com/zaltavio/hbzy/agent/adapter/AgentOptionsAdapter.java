package com.zaltavio.hbzy.agent.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltavio.hbzy.BaseListAdapter;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ViewHolder;
import com.zaltavio.hbzy.agent.model.AgentOptions;

import java.util.List;

/**
 * 审批意见列表：环节、办理人、意见、办理时间
 */
public class AgentOptionsAdapter extends BaseListAdapter<AgentOptions, AgentOptionsAdapter.Holder> {

    /**
     * Rows use agent_option_item.
     */
    public AgentOptionsAdapter(Context context, List<AgentOptions> options) {
        super(context, options, R.layout.agent_option_item);
    }

    @Override
    protected Holder createHolder(int position, View convertView) {
        return new Holder(convertView);
    }

    /**
     * Keeps only the row; each bind looks up the four text views again.
     */
    static class Holder extends ViewHolder<AgentOptions> {
        private final View row;

        Holder(View row) {
            super(row);
            this.row = row;
        }

        /**
         * Values are shown as stored; the time string is not reformatted.
         */
        @Override
        protected void bind(AgentOptions option) {
            ((TextView) row.findViewById(R.id.agent_option_flow)).setText(option.getFlowName());
            ((TextView) row.findViewById(R.id.agent_option_dealer)).setText(option.getDeAlEr());
            ((TextView) row.findViewById(R.id.agent_option_content)).setText(option.getOpinioncontent());
            ((TextView) row.findViewById(R.id.agent_option_time)).setText(option.getDeAlTime());
        }
    }
}
