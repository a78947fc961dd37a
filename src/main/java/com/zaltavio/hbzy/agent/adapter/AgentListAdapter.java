package com.zaltavio.hbzy.agent.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltavio.hbzy.BaseListAdapter;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ViewHolder;
import com.zaltavio.hbzy.agent.model.AgentModel;

import java.util.List;

/**
 * 待办/已办列表：标题、所属应用、提交人和时间
 */
public class AgentListAdapter extends BaseListAdapter<AgentModel, AgentListAdapter.Holder> {

    public AgentListAdapter(Context context, List<AgentModel> items) {
        super(context, items, R.layout.agent_list_item);
    }

    /**
     * Replaces the whole list through setItems.
     */
    public void updateData(List<AgentModel> items) {
        setItems(items);
    }

    @Override
    protected Holder createHolder(int position, View convertView) {
        return new Holder(convertView);
    }

    static class Holder extends ViewHolder<AgentModel> {
        private final View row;

        Holder(View row) {
            super(row);
            this.row = row;
        }

        @Override
        protected void bind(AgentModel model) {
            ((TextView) row.findViewById(R.id.agent_item_title)).setText(model.getTaskTitle());
            ((TextView) row.findViewById(R.id.agent_item_app)).setText(model.getAppName());
            // The submitter name wins; the applicant is shown when it is null or empty.
            String person = model.getSubmitorName() == null || model.getSubmitorName().isEmpty() ? model.getApplicant() : model.getSubmitorName();
            ((TextView) row.findViewById(R.id.agent_item_person)).setText(person);
            // Completion time when present, else start time when completeTime is null or empty.
            String time = model.getCompleteTime() == null || model.getCompleteTime().isEmpty() ? model.getStartTime() : model.getCompleteTime();
            ((TextView) row.findViewById(R.id.agent_item_time)).setText(time);
        }
    }
}
