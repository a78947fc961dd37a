/*
 * Shows a single-choice list of rejection targets parsed from a JSON array in the launching
 * Intent, and posts the chosen one to the server's doNextTask endpoint. onCreate copies the Intent
 * extras into fields and fills the list through loadNodes. A tap on the submit view runs
 * onSubmitClick, which reads the checked row via selectChecked. sendRequest then posts buildParams
 * from a background task and hands the response body to handleApproveResult. The submitting flag
 * and the submit view's clickable state together keep a second request from starting while one is
 * in flight.
 */
package com.zaltavio.hbzy.agent.VisitPollcy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.zaltavio.hbzy.agent.adapter.BhNodeAdapter;
import com.zaltavio.hbzy.agent.model.BhModel;
import com.zaltavio.hbzy.agent.model.MyNodeBean;
import com.zaltavio.hbzy.connect.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单选框的列表
 */
public class BhListActivity extends BaseActivity implements View.OnClickListener {
    private User user;
    private BhNodeAdapter adapter;
    private ListView listView;
    // 模式1：选取环节；模式2：驳回
    private String mode;
    private TextView titleView;
    private List<MyNodeBean> nodes = new ArrayList<>();

    private boolean pending = false;
    private String state, info, titleName;

    private String appId;
    private String businessId;
    private String type;
    private String taskId;
    private String processTemplateId;
    private String processInstanceId;
    /**
     * nodeId and approverId start empty so onSubmitClick can tell that no row has been picked;
     * only selectChecked overwrites them.
     */
    private String nodeId = "";
    private String opinion;
    private String approverId = "";

    private String optionCode;
    private String optionKey;
    private String optionValue;
    /**
     * When the "isoptionMap" extra is true, onCreate reads the three option extras and buildParams
     * adds two extra form fields; a missing extra counts as false.
     */
    private Boolean isOptionMap = false;

    private TextView titleNameView, submitView;
    private Button backButton;
    protected DialogInterface progressDialog;

    /**
     * Set in sendRequest and reset only once a parsed response or a failed request comes back, so
     * it spans the whole round trip.
     */
    private boolean submitting = false;
    /**
     * The same list is handed to BhNodeAdapter, and selectChecked reads each model's getState()
     * back from it.
     */
    private List<BhModel> models = new ArrayList<BhModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bhlist);
        user = RememberedUserAgent.getInstance(this).getUser();
        state = getIntent().getStringExtra("state");

        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        // The "state" extra must be present, since equals is called on it. "1" reads the array
        // from "info"; any other value reads it from "rejectOrgsinfo".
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

        // listView has to be found before loadNodes runs below, because loadNodes sets the adapter
        // on it.
        listView = (ListView) findViewById(R.id.bhlist);
        submitView = findViewById(R.id.tjspbh);
        submitView.setOnClickListener(this);

        // 解析节点列表
        loadNodes(info);
    }

    // 处理结果
    private void handleApproveResult(String result) {
        // Success is the boolean "result" field of the body; a missing or non-boolean field counts
        // as failure. On success it opens AgentMain with type "0" and posts OaDataChangedEvent on
        // the default EventBus for any subscribers. If the body is not valid JSON, the exception
        // is only printed: submitting stays true and the submit view stays unclickable.
        try {
            JSONObject json = new JSONObject(result);
            if (json.optBoolean("result", false)) {
                Toast.makeText(this, "成功驳回！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(BhListActivity.this, AgentMain.class);
                intent.putExtra("type", "0");
                startActivity(intent);
                org.greenrobot.eventbus.EventBus.getDefault().post(new OaDataChangedEvent());
            } else {
                Toast.makeText(this, "驳回失败！", Toast.LENGTH_SHORT).show();
            }
            // 成功或失败后允许提交
            submitting = false;
            submitView.setBackgroundResource(R.drawable.shape_tag_bg_focused);
            submitView.setClickable(true);
        } catch (JSONException e) {
            // 无法反解释，网络来源有错误
            e.printStackTrace();
        }
    }

    // 解析节点列表
    private void loadNodes(String info) {
        // Each array entry becomes one BhModel holding orgName as name, nodeId as nid, and the
        // empid of the first element of its emps array as eid. For example,
        // [{"orgName":"A","nodeId":"n1","emps":[{"empid":"7"}]}] gives one row named A with nid n1
        // and eid 7.
        try {
            JSONArray orgs = new JSONArray(info);
            for (int i = 0; i < orgs.length(); i++) {
                JSONObject json = orgs.optJSONObject(i);
                BhModel model = new BhModel();
                model.setNname(json.optString("orgName"));
                model.setNid(json.optString("nodeId"));
                // Only emps[0] is read. If emps is missing or empty, a null is dereferenced and
                // the NullPointerException is caught below, so later entries are skipped and the
                // adapter is never set.
                model.setEid(json.optJSONArray("emps").optJSONObject(0).optString("empid"));
                models.add(model);
            }
            adapter = new BhNodeAdapter(this, models);
            listView.setAdapter(adapter);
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
            case R.id.tjspbh:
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
            Toast.makeText(this, R.string.prompt_sending_request_in_progress, Toast.LENGTH_SHORT).show();
        } else {
            // selectChecked runs on every submit, so the row checked at that moment is used.
            selectChecked();
            // An empty approverId means no row has been checked; the submit view is left enabled
            // so the user can pick one and retry.
            if (approverId.equals("")) {
                Toast.makeText(this, "请选择处理人", Toast.LENGTH_SHORT).show();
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
        // requestInBackground ignores its Integer argument, and the UI callback casts the
        // background result back to String.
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
                // A null result means the HTTP call did not report success; this branch re-enables
                // the submit view itself with the tj drawable. A non-null body is left to
                // handleApproveResult to reset.
                if (result != null) {
                    submitting = true;
                    handleApproveResult(result);
                } else {
                    Toast.makeText(BhListActivity.this, R.string.prompt_http_request_failed, Toast.LENGTH_SHORT).show();
                    submitView.setBackgroundResource(R.drawable.tj);
                    submitView.setClickable(true);
                    submitting = false;
                }
            }
        });
    }

    /**
     * Posts the form from buildParams to remote/approveRest/doNextTask under AppConfig's server
     * URL. It returns the body only when the response reports success, otherwise null.
     */
    private String requestDoNextTask() {
        HttpResponse2 response = HttpUtils.post3(AppConfig.getServerUrl() + "remote/approveRest/doNextTask", buildParams());
        if (response.isSuccessful()) {
            return response.getBody();
        }
        return null;
    }

    /**
     * empCode and userid both carry the user's uid, and nodeid and approver come from
     * selectChecked. With isOptionMap set and optionKey "k", the extra key is
     * "mOptionApproveList[0].optionMap[k]".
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
        map.put("nodeid", nodeId);
        map.put("approver", approverId);
        map.put("opinion", opinion);
        if (isOptionMap) {
            map.put("mOptionApproveList[0].optionMap[" + optionKey + "]", optionValue);
            map.put("mOptionApproveList[0].code", optionCode);
        }
        return map;
    }


    /**
     * Scans every model and keeps the last checked one, so if several report checked, the lowest
     * in the list wins. With none checked, approverId and nodeId keep their previous values, which
     * start empty.
     */
    private void selectChecked() {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).getState()) {
                approverId = models.get(i).getEid();
                nodeId = models.get(i).getNid();
            }
        }
    }

    /**
     * Dismisses any dialog still held before creating a new one, so the field always refers to the
     * latest dialog.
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
