package com.zaltavio.hbzy.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.zaltavio.hbzy.agent.model.BhModel;
import com.zaltavio.hbzy.R;

import java.util.List;

/**
 * 驳回环节列表：单选，点一项就只选中它
 */
public class BhNodeAdapter extends BaseAdapter {
    private final Context context;
    private final List<BhModel> models;

    public BhNodeAdapter(Context context, List<BhModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        // The list must not be null here.
        return models.size();
    }

    @Override
    public BhModel getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bh_node_item, parent, false);
        }
        RadioButton button = (RadioButton) convertView.findViewById(R.id.bh_node_name);
        button.setText(getItem(position).getNname());
        // The checked state comes from the model, not the button, so a recycled row shows the
        // right choice.
        button.setChecked(getItem(position).getState());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every model is set, so exactly one stays selected; e.g. with four items,
                // clicking row 2 clears rows 0, 1 and 3.
                for (int i = 0; i < models.size(); i++) {
                    models.get(i).setState(i == position);
                }
                // Redraws so the other buttons lose their checks.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
