/*
 * Shows a multi-level tree of workflow steps or organisations and their staff, built from a JSON
 * array in the launching Intent. The user checks people, and the choice is posted to the server's
 * doNextTask endpoint. onCreate copies the Intent extras, flattens the JSON into MyNodeBean rows
 * with buildNodeTree, and hands them to PersonTreeAdapter. The adapter's onCheck callback stores
 * the chosen node id and approver ids in fields. A tap on the submit view runs onSubmitClick,
 * which posts buildParams from a background task and passes the body to handleSubmitResult; the
 * submitting flag blocks a second request meanwhile.
 */
package com.zaltavio.hbzy.agent.VisitPollcy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.zaltavio.hbzy.AppEvents.OaDataChangedEvent;
import com.zaltavio.hbzy.LoadingDialogs;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.AgentMain;
import com.zaltavio.hbzy.agent.model.MyNodeBean;
import com.zaltavio.hbzy.connect.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多选框的列表
 */
public class ExListActivity extends BaseActivity implements View.OnClickListener {
    private User user;
    private PersonTreeAdapter<MyNodeBean> treeAdapter;
    private ListView listView;
    // 模式1：选取环节；模式2：驳回
    private String mode;
    private TextView titleView;
    private List<MyNodeBean> nodes = new ArrayList<>();
    /**
     * Passed to PersonTreeAdapter together with expand level 0 when the adapter is built.
     */
    private boolean expanded = false;
    private String state, info, titleName;

    private String appId;
    private String businessId;
    private String type;
    private String taskId;
    private String processTemplateId;
    private String processInstanceId;
    /**
     * Both fields are written only by the onCheck callback. An empty approverIds means nothing has
     * been checked, and onSubmitClick refuses to send in that case.
     */
    private String selectedNodeId = "";
    private String opinion;
    private String approverIds = "";

    private String optionCode;
    private String optionKey;
    private String optionValue;
    private Boolean isOptionMap = false;

    private TextView titleNameView, submitView;
    private Button backButton;
    protected DialogInterface progressDialog;

    private boolean submitting = false;// 正在提交中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exlist);
        user = RememberedUserAgent.getInstance(this).getUser();
        state = getIntent().getStringExtra("state");

        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        // The "state" extra must be present, since equals is called on it. "1" reads the array
        // from "info" and titles the screen for choosing a step; any other value reads
        // "rejectOrgsinfo".
        if (state.equals("1")) {
            info = getIntent().getStringExtra("info");
            mode = "1";
            titleView.setText("选取环节");
        } else {
            info = getIntent().getStringExtra("rejectOrgsinfo");
            mode = "2";
            titleView.setText("驳回");
        }

        titleName = getIntent().getStringExtra("titlename");
        titleNameView = findViewById(R.id.titlename);
        titleNameView.setText(titleName);

        type = getIntent().getStringExtra("type");
        appId = getIntent().getStringExtra("appid");
        businessId = getIntent().getStringExtra("businessid");
        taskId = getIntent().getStringExtra("taskid");
        processTemplateId = getIntent().getStringExtra("processtemplatedid");
        processInstanceId = getIntent().getStringExtra("processinstanceid");
        opinion = getIntent().getStringExtra("opinion");
        isOptionMap = getIntent().getBooleanExtra("isoptionMap", false);
        if (isOptionMap) {
            optionCode = getIntent().getStringExtra("optioncode");
            optionKey = getIntent().getStringExtra("optionkey");
            optionValue = getIntent().getStringExtra("optionvalue");
        }

        // buildNodeTree reads mode, so it must run after mode is set above. It fills nodes before
        // the adapter is built from that list.
        buildNodeTree(info);
        listView = (ListView) findViewById(R.id.tree_lv);
        submitView = (TextView) findViewById(R.id.tjsp);
        submitView.setOnClickListener(this);
        try {
            // The tree adapter's constructor can throw the two reflection exceptions caught below.
            // In that case treeAdapter stays null and the list is given a null adapter.
            treeAdapter = new PersonTreeAdapter<>(listView, this, nodes, 0, expanded);
            treeAdapter.setOnNodeListener(new TreeAdapter.OnNodeListener() {
                @Override
                public void onClick(AgentTreeNode node, int position) {

                }

                @Override
                public void onCheck(AgentTreeNode node, int position, List<AgentTreeNode> treeNodes) {
                    // Each check replaces both fields instead of adding to them. A node whose
                    // dataType is "-1" makes the current user the approver. Otherwise the person
                    // ids of treeNodes made only of digits are joined with ";"; for example, ids
                    // 101, dept7 and 205 give "101;205".
                    selectedNodeId = node.getNodeId();
                    if (node.getDataType().equals("-1")) {
                        approverIds = user.getUid();
                    } else {
                        String empId = "";
                        for (AgentTreeNode node1 : treeNodes) {
                            node1.getId();
                            // This digit test drops organisation rows whose codes contain letters,
                            // so only ids passing isDigits reach approverIds.
                            if (isDigits(node1.getPersonId())) {
                                if (empId.equals("")) {
                                    empId = node1.getPersonId();
                                } else {
                                    empId = empId + ";" + node1.getPersonId();
                                }
                            }
                        }
                        approverIds = empId;
                        Log.e("ExList===", approverIds);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        listView.setAdapter(treeAdapter);

    }


    /**
     * The pattern [0-9]* also matches the empty string, so an empty person id passes. A null id
     * makes matcher throw a NullPointerException.
     */
    private boolean isDigits(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    // 处理结果
    private void handleSubmitResult(String result) {
        // Success is the boolean "result" field of the body; a missing field counts as failure. On
        // success it opens AgentMain with type "0" and posts OaDataChangedEvent on the default
        // EventBus. Invalid JSON is only printed, which leaves submitting true and the submit view
        // disabled.
        try {
            JSONObject json = new JSONObject(result);
            if (json.optBoolean("result", false)) {
                Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(ExListActivity.this, AgentMain.class);
                intent.putExtra("type", "0");
                startActivity(intent);
                org.greenrobot.eventbus.EventBus.getDefault().post(new OaDataChangedEvent());
            } else {
                Toast.makeText(this, "提交失败！", Toast.LENGTH_SHORT).show();
            }
            submitting = false;
            submitView.setBackgroundResource(R.drawable.shape_tag_bg_focused);
            submitView.setClickable(true);
        } catch (JSONException e) {
            // 无法反解释，网络来源有错误
            e.printStackTrace();
        }
    }

    /**
     * Counter and parent ids shared across buildNodeTree's nested loops. rowCounter starts at 1
     * and only grows, so every row gets a distinct id, and parent 0 marks a top-level row.
     */
    private int rowCounter = 1;
    private int parentId;
    private int level1ParentId;
    private int level3ParentId;
    private int level4ParentId;
    private String nodeId;
    private String dataType;

    /**
     * Flattens the JSON into rows of id, parent id, name, code, nodeId, dataType and a last flag:
     * "2" for step or organisation rows and "1" for person rows. Under each top entry come its
     * emps, then each dataList organisation with its emps, then its childrens organisations, each
     * with its own emps. Every row below a top entry inherits that entry's nodeId and dataType.
     */
    private void buildNodeTree(String info) {
        try {
            JSONArray orgs = new JSONArray(info);
            for (int i = 0; i < orgs.length(); i++) {
                JSONObject json = orgs.optJSONObject(i);// parent
                // Top entries add i and nested rows add 1 plus their loop index. For example, one
                // entry with two emps and one dataList organisation holding one emp gives id 1 for
                // the entry, 2 and 4 for its emps, 5 for the organisation and 6 for its emp.
                rowCounter = rowCounter + 0 + i;
                Log.e("第一级==", "" + rowCounter);
                dataType = json.optString("dataType");
                nodeId = json.optString("nodeId");
                // In mode "1" a top row is named by nodeName with an empty code. In mode "2" it is
                // named by orgName with nodeId as its code.
                if (mode.equals("1")) {// 选取环节
                    nodes.add(new MyNodeBean(rowCounter, 0, json.optString("nodeName"), "", nodeId, dataType, "2"));// 节点
                } else {// 驳回
                    nodes.add(new MyNodeBean(rowCounter, 0,
                            json.optString("orgName"), json.optString("nodeId"), nodeId, dataType, "2"));// 节点
                }
                level1ParentId = rowCounter;//表示第一级的父节点==
                // emps, dataList, childrens and the nested emps arrays are read with optJSONArray.
                // If any is missing, calling length() on null throws, the catch below ends the
                // build, and only the rows added so far reach the adapter.
                JSONArray emps = json.optJSONArray("emps");// children

                for (int j = 0; j < emps.length(); j++) {//人员父id为第一级id
                    JSONObject emp = emps.optJSONObject(j);
                    rowCounter = rowCounter + 1 + j;
                    Log.e("第二级==", rowCounter + "父id===" + parentId);
                    nodes.add(new MyNodeBean(rowCounter, level1ParentId, emp
                            .optString("empName"), emp.optString("empid"),
                            nodeId, dataType, "1"));// 处理人
                }

                JSONArray arrays = json.optJSONArray("dataList");
                for (int k = 0; k < arrays.length(); k++) {//部门父id为第一级父id
                    JSONObject emp = arrays.optJSONObject(k);
                    rowCounter = rowCounter + 1 + k;
                    Log.e("第三级==", rowCounter + "父id===" + parentId);
                    nodes.add(new MyNodeBean(rowCounter, level1ParentId, emp.optString("orgName"),
                            emp.optString("orgId"), nodeId, dataType, "2"));
                    // This id is the parent both of the organisation's own emps and of its
                    // childrens organisations, so fourth-level organisations sit beside
                    // third-level staff.
                    level3ParentId = rowCounter;

                    JSONArray es = emp.optJSONArray("emps");
                    for (int x = 0; x < es.length(); x++) {//人员父id为第三级部门id
                        JSONObject e = es.optJSONObject(x);
                        rowCounter = rowCounter + 1 + x;
                        nodes.add(new MyNodeBean(rowCounter, level3ParentId, e.optString("empName"),
                                e.optString("empid"), nodeId, dataType, "1"));// 处理人
                    }

                    JSONArray ees = emp.optJSONArray("childrens");
                    for (int y = 0; y < ees.length(); y++) {//第四级部门父id为第三级部门id
                        JSONObject ee = ees.optJSONObject(y);
                        rowCounter = rowCounter + 1 + y;
                        Log.e("第四级==", rowCounter + "父id===" + parentId);
                        nodes.add(new MyNodeBean(rowCounter, level3ParentId, ee.optString("orgName"),
                                ee.optString("orgId"), nodeId, dataType, "2"));// 第四级部门
                        // Parent id for the people read from this fourth-level organisation's emps
                        // array.
                        level4ParentId = rowCounter;//存储第四级部门ID

                        JSONArray ar = ee.optJSONArray("emps");
                        for (int le = 0; le < ar.length(); le++) {//人员父id为第四级部门id
                            JSONObject a = ar.optJSONObject(le);
                            rowCounter = rowCounter + 1 + le;
                            Log.e("人员序号==", a.optString("empName") + "==" + rowCounter + "父ID==" + level4ParentId);
                            nodes.add(new MyNodeBean(rowCounter, level4ParentId, a.optString("empName"),
                                    a.optString("empid"), nodeId, dataType, "1"));// 第五级----处理人
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();// 返回上一级
                break;
            case R.id.tjsp:
                onSubmitClick();
                break;
            default:
                break;
        }
    }

    // 提交
    private void onSubmitClick() {
        // While a request is in flight, a further tap only greys out and disables the submit view
        // and shows a toast.
        if (submitting) {
            submitView.setBackgroundResource(R.drawable.shape_tag_bg_focused_gray);
            submitView.setClickable(false);
            Toast.makeText(this, R.string.prompt_sending_request_in_progress,
                    Toast.LENGTH_SHORT).show();
        } else {
            // approverIds is filled only by onCheck, so an empty value means no person has been
            // checked; the view stays enabled for a retry.
            if (approverIds.equals("")) {
                Toast.makeText(this, "请选择处理人", Toast.LENGTH_SHORT)
                        .show();
                submitView.setBackgroundResource(R.drawable.shape_tag_bg_focused);
                submitView.setClickable(true);
            } else {
                submitView.setBackgroundResource(R.drawable.shape_tag_bg_focused_gray);
                submitView.setClickable(false);
                sendRequest();
            }

        }
    }

    // 发请求
    private void sendRequest() {
        // The dialog and the submitting flag are set before the background task starts.
        // requestInBackground ignores its Integer argument, and the UI callback casts the result
        // to String.
        showProgress();
        submitting = true;
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object arg) {
                return requestInBackground((Integer) arg);
            }

            public String requestInBackground(Integer arg) {
                return requestDoNextTask();
            }
        }, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object result) {
                handleResult((String) result);
            }

            public void handleResult(String result) {
                dismissProgress();

                // A null result means the HTTP call did not report success, and this branch
                // re-enables the submit view with the tj drawable. A non-null body is left to
                // handleSubmitResult to reset.
                if (result != null) {
                    submitting = true;

                    handleSubmitResult(result);
                } else {
                    Toast.makeText(ExListActivity.this,
                            R.string.prompt_http_request_failed,
                            Toast.LENGTH_SHORT).show();
                    submitView.setBackgroundResource(R.drawable.tj);
                    submitView.setClickable(true);
                    submitting = false;
                }
            }
        });
    }

    /**
     * Posts the form to remote/approveRest/doNextTask under AppConfig's server URL. It returns the
     * body only for a successful response, otherwise null.
     */
    private String requestDoNextTask() {
        HttpResponse2 response = HttpUtils.post3(AppConfig.getServerUrl()
                + "remote/approveRest/doNextTask", buildParams());
        if (response.isSuccessful()) {
            return response.getBody();
        }
        return null;
    }

    /**
     * Same fields as the single-choice screen, except that nodeid is the last checked node's id
     * and approver may be a ";"-separated list of person ids.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("empCode", user.getUid());
        map.put("token", user.getUsertoken());
        map.put("appid", appId);
        map.put("userid", user.getUid());
        map.put("businessid", businessId);
        map.put("type", type);
        map.put("taskid", taskId);
        map.put("processtemplatedid", processTemplateId);
        map.put("processinstanceid", processInstanceId);
        map.put("nodeid", selectedNodeId);
        map.put("approver", approverIds);
        map.put("opinion", opinion);
        if (isOptionMap) {
            map.put("mOptionApproveList[0].optionMap[" + optionKey + "]",
                    optionValue);
            map.put("mOptionApproveList[0].code", optionCode);
        }
        return map;
    }

    /**
     * Dismisses any dialog still held before creating a new one, so the field always refers to the
     * latest.
     */
    protected void showProgress() {
        dismissProgress();
        progressDialog = LoadingDialogs.createLoadingDialog(this);
    }

    /**
     * Does nothing until showProgress has run, because the field starts null.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
