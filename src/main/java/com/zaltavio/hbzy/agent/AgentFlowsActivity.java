/*
 * Shows the approval-flow history of one task. onCreate reads a title, author, time and a JSON
 * array string from the launching Intent and puts the first three into header text views.
 * parseFlows then turns each array element into an AgentOptions row and hands the list to an
 * AgentOptionsAdapter on the ListView. The back button only finishes the activity.
 */
package com.zaltavio.hbzy.agent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.adapter.AgentOptionsAdapter;
import com.zaltavio.hbzy.agent.model.AgentOptions;
import com.zaltavio.hbzy.connect.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/****************************************
 * 功能说明: 任务流程记录
 ****************************************/
public class AgentFlowsActivity extends BaseActivity implements View.OnClickListener {
    private String titleText;
    private String author;
    private String time;
    private String flowTraces;
    private TextView titleTextView;
    private TextView authorView;
    private TextView timeView;
    private ListView flowsList;
    private AgentOptionsAdapter adapter;
    private Button backButton;
    private TextView titleView;
    /**
     * Rows built by parseFlows; it is filled only once, from onCreate, so it never holds rows from
     * an earlier parse.
     */
    private List<AgentOptions> options = new ArrayList<AgentOptions>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_flows);
        flowsList = (ListView) findViewById(R.id.flowslist);
        backButton = (Button) findViewById(R.id.btnBack);
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        titleView.setText("审批流程");
        backButton.setOnClickListener(this);

        titleText = getIntent().getStringExtra("titletext");
        author = getIntent().getStringExtra("author");
        time = getIntent().getStringExtra("time");
        // JSON array text, one object per flow step with TASKID, DEALER, FLOWNAME and SENDDATE
        // keys; a missing extra gives null, which parseFlows treats like an empty string.
        flowTraces = getIntent().getStringExtra("flowtracesinfo");

        titleTextView = (TextView) findViewById(R.id.titletext);
        authorView = (TextView) findViewById(R.id.taskauthor);
        timeView = (TextView) findViewById(R.id.tasktime);
        titleTextView.setText(titleText);
        authorView.setText(author);
        timeView.setText(time);

        parseFlows(flowTraces);

    }
    /**
     * A null or empty string returns without setting any adapter, so the list stays blank. Bad
     * JSON or an element that is not an object throws inside the try. The throw is only printed,
     * so no adapter is set even if earlier rows were already added to options.
     */
    private void parseFlows(String ft){
        try {
            if(ft!=null&&!ft.equals("")){
                JSONArray flowtraces=new JSONArray(ft);
                if(flowtraces.length()>0){
                    for(int i=0;i<flowtraces.length();i++){
                        AgentOptions option = new AgentOptions();
                        // 所属流程
                        option.setTaskId(flowtraces.optJSONObject(i).optString("TASKID"));
                        // 审批人
                        option.setDeAlEr(flowtraces.optJSONObject(i).optString("DEALER"));
                        // 流程名称
                        option.setFlowName(flowtraces.optJSONObject(i).optString("FLOWNAME"));
                        // 审批时间
                        option.setDeAlTime(flowtraces.optJSONObject(i).optString("SENDDATE"));
                        options.add(option);
                    }

                }
                // This runs even for an empty array such as "[]", giving an adapter with zero rows
                // rather than no adapter.
                adapter = new AgentOptionsAdapter(this, options);
                flowsList.setAdapter(adapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack)
            finish();
    }
}
