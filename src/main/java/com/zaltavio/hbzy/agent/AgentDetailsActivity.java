/*
 * Shows the details of one approval task fetched from the server on a tabbed screen, and lets the
 * user submit it, reject it or mark it read. The static starters put the task's ids and two mode
 * numbers into an Intent. onCreate finds the views, reads those extras and calls loadDetail, which
 * fetches the detail JSON and hands it to onDetailLoaded. That method picks the layout from
 * typeAll, and parseDetail/bindDetail fill detailsModel, the header and three tabs. bindDetail
 * also stores the process ids, org lists and option choices that the click handlers later send to
 * BhListActivity, ExListActivity or the mark-read request, so those actions depend on a detail
 * having loaded first.
 */
package com.zaltavio.hbzy.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.orhanobut.logger.Logger;
import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.AppEvents;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.uis.BaseTabActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.VisitPollcy.BhListActivity;
import com.zaltavio.hbzy.agent.VisitPollcy.ExListActivity;
import com.zaltavio.hbzy.agent.model.AgentDetailsModel;
import com.zaltavio.hbzy.agent.model.AgentFile;
import com.zaltavio.hbzy.agent.model.AgentOptions;
import com.zaltavio.hbzy.ToastUtils2;
import com.zaltavio.hbzy.TextValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 代办详情
 */
public class AgentDetailsActivity extends BaseTabActivity implements View.OnClickListener {
    /**
     * Taken from getTabHost() in initHeaderViews; bindDetail adds three tabs tagged "0", "1" and
     * "2", and the radio group switches between them by the same indexes.
     */
    private TabHost tabHost;

    /**
     * Must be found in onCreate before initHeaderViews runs, because initHeaderViews attaches the
     * checked-change listener to it.
     */
    private RadioGroup radioGroup;
    private TextView titleView;
    private RadioButton radioButton0, radioButton1, radioButton2;
    private Button backButton;
    /**
     * Comes from the remembered login; its uid and token go into both the detail URL and the
     * mark-read request.
     */
    private User user;
    private String appId, taskId, businessId;
    /**
     * taskType goes into the detail URL path. typeAll picks the layout in applyStateView: 0 to-do,
     * 1 done, 2 to-read, 3 read, 4 and 5 my application.
     */
    private int taskType, typeAll;
    private String storagePath;
    /**
     * Built by appending "hbzyagent" directly to the storage root path; bindDetail looks for
     * attachments at agentFileDir + "/" + filename.
     */
    private String agentFileDir;


    private TextView titleText, taskAuthorText, taskTimeText, approvalFlowView, opinionLabel, submitView, rejectView, markReadView;
    /**
     * JSON array text copied from nextParameter.approveOrgs; it stays null when the detail has no
     * nextParameter object.
     */
    private String approveOrgsInfo;
    /**
     * The raw flowtraces array as text, handed unchanged to AgentFlowsActivity.
     */
    private String flowTracesInfo;
    /**
     * Only "1" lets the submit and reject buttons proceed; any other value makes them show message
     * as a toast instead.
     */
    private String dataPurview;

    /**
     * Set from nextParameter in bindDetail and sent with both the submit and reject intents.
     */
    private String processTemplateId;
    private String isReject;
    private String processInstanceId;
    /**
     * Task title from the detail; used as the title extra for the flow, submit and reject screens.
     */
    private String taskTitle;
    private TextView progressText;

    /**
     * The content area and the loading text stay as laid out until onDetailLoaded shows or hides
     * them.
     */
    private void findContentViews() {
        this.contentLayout = (LinearLayout) findViewById(R.id.aa);
        this.progressText = (TextView) findViewById(R.id.protext);
    }

    private void findInfoViews() {
        this.labelOptionLayout = (LinearLayout) findViewById(R.id.labeloption);
        this.infoLayout = (LinearLayout) findViewById(R.id.infoli);

        // Unlike the other views, this one is looked up through a different R class;
        // applyStateView sets its title text.
        this.titleView = (TextView) findViewById(com.melletix.k9.R.id.title);

        this.spinnerLabel = (TextView) findViewById(R.id.spinnertextview);

    }

    /**
     * Requires radioGroup to be assigned already; otherwise setting its listener throws.
     */
    private void initHeaderViews() {
        this.backButton = (Button) findViewById(R.id.back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.titleText = (TextView) findViewById(R.id.titletext);
        this.taskAuthorText = (TextView) findViewById(R.id.taskauthor);
        this.taskTimeText = (TextView) findViewById(R.id.tasktime);
        this.tabHost = getTabHost();
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button to a tab index; any other id leaves the current tab
                // unchanged.
                switch (checkedId) {
                    case R.id.radiobutton_0:
                        AgentDetailsActivity.this.tabHost.setCurrentTab(0);
                        return;
                    case R.id.radiobutton_1:
                        AgentDetailsActivity.this.tabHost.setCurrentTab(1);
                        return;
                    case R.id.radiobutton_2:
                        AgentDetailsActivity.this.tabHost.setCurrentTab(2);
                        return;
                    default:
                        return;
                }
            }
        });
        this.opinionSpinner = (Spinner) findViewById(R.id.spinner_yj);

    }

    /**
     * Opens a to-do task: taskType 0 and typeAll 0, so the detail is requested as type 0 and the
     * action bar with the opinion box is shown.
     */
    public static void startForTodo(Context context, String appId, String businessId, String taskId, String message) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra("appid", appId);
        intent.putExtra("businessid", businessId);
        intent.putExtra("tasktype", 0);
        intent.putExtra("taskid", taskId);
        intent.putExtra("datapurview", "1");
        intent.putExtra("message", message);
        intent.putExtra("typeall", 0);
        context.startActivity(intent);
    }

    /**
     * Opens a to-read task: taskType and typeAll are both 2, so the layout shows the mark-read
     * button and hides the opinion box.
     */
    public static void startForToRead(Context context, String appId, String businessId, String taskId, String message) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra("appid", appId);
        intent.putExtra("businessid", businessId);
        intent.putExtra("tasktype", 2);
        intent.putExtra("taskid", taskId);
        intent.putExtra("datapurview", "1");
        intent.putExtra("message", message);
        intent.putExtra("typeall", 2);
        context.startActivity(intent);
    }

    /**
     * Requests the same task type as a to-do item (taskType 0) but sets typeAll 4, which hides all
     * action controls.
     */
    public static void startForMyApplication(Context context, String appId, String businessId, String taskId, String message) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra("appid", appId);
        intent.putExtra("businessid", businessId);
        intent.putExtra("tasktype", 0);
        intent.putExtra("taskid", taskId);
        intent.putExtra("datapurview", "1");
        intent.putExtra("message", message);
        intent.putExtra("typeall", 4);
        context.startActivity(intent);
    }

    /**
     * Filled by bindDetail and put as a Serializable into each tab's Intent, so each tab gets the
     * model as it stood when the tabs were built.
     */
    private AgentDetailsModel detailsModel = new AgentDetailsModel();
    private String extraValue = "";
    /**
     * JSON array text from nextParameter.rejectOrgs; stays null when there is no nextParameter.
     */
    private String rejectOrgsInfo;
    private EditText opinionEdit;

    /**
     * Order matters: radioGroup is found before initHeaderViews, and the user and the Intent
     * extras are read before loadDetail builds the request from them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.newactivity_agent_details);
        this.radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        this.radioButton0 = (RadioButton) findViewById(R.id.radiobutton_0);
        this.radioButton1 = (RadioButton) findViewById(R.id.radiobutton_1);
        this.radioButton2 = (RadioButton) findViewById(R.id.radiobutton_2);
        this.opinionEdit = (EditText) findViewById(R.id.opions);
        this.progressBar = (ProgressBar) findViewById(R.id.pro);
        this.aceLayout = (LinearLayout) findViewById(R.id.ace);

        this.opinionPanel = (RelativeLayout) findViewById(R.id.ac);
        this.scrollView = (NestedScrollView) findViewById(R.id.scroll_dbview);
        scrollView.scrollTo(0, 0);
        this.bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        this.approvalFlowView = (TextView) findViewById(R.id.splc);
        this.approvalFlowView.setOnClickListener(this);
        this.submitView = (TextView) findViewById(R.id.tj);
        this.submitView.setOnClickListener(this);
        this.markReadView = (TextView) findViewById(R.id.yb);
        this.markReadView.setOnClickListener(this);
        this.rejectView = (TextView) findViewById(R.id.bh);
        this.rejectView.setOnClickListener(this);
        this.opinionLabel = (TextView) findViewById(R.id.aaa);
        findContentViews();
        findInfoViews();
        this.storagePath = FileUtils2.getRootDir().getPath();
        this.agentFileDir = this.storagePath + "hbzyagent";
        this.user = RememberedUserAgent.getInstance(getApplicationContext()).getUser();
        readIntentExtras();
        initHeaderViews();
        // When no opinion is required, the box gets a fixed text and is disabled; submit and
        // reject then pass an empty opinion. applyOptionParameterType may enable the box again
        // once the detail loads.
        if (!recycleRootView()) {
            this.opinionEdit.setText(R.string.oa_opinion_not_required);
            this.opinionEdit.setEnabled(false);
        }
        loadDetail();
    }


    /**
     * 读取Intent数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        this.appId = intent.getStringExtra("appid");
        this.taskType = intent.getIntExtra("tasktype", 0);
        this.typeAll = intent.getIntExtra("typeall", 0);
        this.taskId = intent.getStringExtra("taskid");
        this.businessId = intent.getStringExtra("businessid");
        this.dataPurview = intent.getStringExtra("datapurview");
        this.message = intent.getStringExtra("message");
        this.requireOpinion = intent.getBooleanExtra("requireOpinion", true);
    }

    /**
     * Read through recycleRootView(); true means submit and reject demand a non-empty opinion
     * without invalid characters.
     */
    private boolean requireOpinion = true;

    /**
     * 根据状态（待办、已办、待阅、已阅、我的申请）显示页面布局
     * @param state 页面状态
     */
    private void applyStateView(int state) {
        switch (state) {
            case 0: // 待办
                this.titleView.setText("待办详情");
                this.opinionLabel.setVisibility(View.VISIBLE);
                this.opinionEdit.setVisibility(View.VISIBLE);
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.opinionPanel.setVisibility(View.VISIBLE);
                break;
            case 1: // 已办
                this.titleView.setText("已办详情");
                this.opinionLabel.setVisibility(View.GONE);
                this.opinionEdit.setVisibility(View.GONE);
                this.bottomLayout.setVisibility(View.GONE);
                this.opinionPanel.setVisibility(View.GONE);
                this.labelOptionLayout.setVisibility(View.GONE);
                break;
            case 2: // 待阅
                this.titleView.setText("待阅详情");
                this.opinionLabel.setVisibility(View.GONE);
                this.opinionEdit.setVisibility(View.GONE);
                this.markReadView.setVisibility(View.VISIBLE);
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.opinionPanel.setVisibility(View.GONE);
                this.labelOptionLayout.setVisibility(View.GONE);
                break;
            case 3: // 已阅
                this.titleView.setText("已阅详情");
                this.opinionLabel.setVisibility(View.GONE);
                this.opinionEdit.setVisibility(View.GONE);
                this.bottomLayout.setVisibility(View.GONE);
                this.opinionPanel.setVisibility(View.GONE);
                this.labelOptionLayout.setVisibility(View.GONE);
                break;
            case 4: // 我的申请
                this.titleView.setText("我的申请详情");
                this.opinionLabel.setVisibility(View.GONE);
                this.opinionEdit.setVisibility(View.GONE);
                this.bottomLayout.setVisibility(View.GONE);
                this.opinionPanel.setVisibility(View.GONE);
                this.labelOptionLayout.setVisibility(View.GONE);
                break;
            case 5: // 我的申请
                this.titleView.setText("我的申请详情");
                this.opinionLabel.setVisibility(View.GONE);
                this.opinionEdit.setVisibility(View.GONE);
                this.bottomLayout.setVisibility(View.GONE);
                this.opinionPanel.setVisibility(View.GONE);
                this.labelOptionLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Passes requestDetail and onDetailLoaded to AsyncTasks.runInBackgroundThenUi; the input "1"
     * is ignored by requestDetail.
     */
    private void loadDetail() {
        AsyncTasks.runInBackgroundThenUi("1", input -> requestDetail(input), result -> onDetailLoaded(result));
    }

    private String requestDetail(String input) {
        return requestTaskDetail();
    }

    /**
     * Hides the loading views and shows the content even when the fetch failed. A null or empty
     * body gives a toast and leaves the tabs unbuilt.
     */
    private void onDetailLoaded(String resultStr) {
        applyStateView(typeAll);
        this.progressBar.setVisibility(View.GONE);
        this.progressText.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.VISIBLE);
        this.infoLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(resultStr)) {
            Toast.makeText(this, R.string.prompt_fetch_data_failed, Toast.LENGTH_SHORT).show();
        } else {
            // Because this runs after applyStateView, the applyOptionParameterType call inside
            // bindDetail has the last word on labelOptionLayout's visibility.
            parseDetail(resultStr);
        }
    }

    /**
     * Returns requireOpinion unchanged.
     */
    boolean recycleRootView() {
        return requireOpinion;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Reject: with dataPurview "1" and an opinion required, an empty opinion or one that
            // TextValidator rejects gives a toast, and anything else opens the reject list.
            // Without dataPurview "1" only the message toast shows.
            case R.id.bh:
                if (dataPurview.equals("1")) {
                    if (!recycleRootView()) {
                        openBhList("");
                        return;
                    } else if (opinionEdit.getText().toString().equals("")) {
                        Toast.makeText(this, "请填写意见！", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextValidator.isInvalid(opinionEdit.getText().toString())) {
                        Toast.makeText(this, "不能输入表情符号！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        openBhList(opinionEdit.getText().toString());
                        return;
                    }
                }
                ToastUtils2.showToast(this, message);
                return;
            // Opens the flow trace screen.
            case R.id.splc:
                openFlows();
                return;
            // Sends the mark-read request.
            case R.id.yb:
                markRead();
                return;
            // Submit follows the same checks as reject, but uses TextUtils.isEmpty and opens
            // ExListActivity instead.
            case R.id.tj:
                if (dataPurview.equals("1")) {
                    if (!recycleRootView()) {
                        openExList("");
                        return;
                    }
                    String opinion = opinionEdit.getText().toString();
                    if (TextUtils.isEmpty(opinion)) {
                        Toast.makeText(this, "请填写意见！", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextValidator.isInvalid(opinion)) {
                        Toast.makeText(this, "不能输入表情符号！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        openExList(opinion);
                        return;
                    }
                }
                ToastUtils2.showToast(this, message);
                return;
            default:
                return;
        }
    }

    /**
     * Holds the last Intent built by openBhList or openExList; each call replaces it.
     */
    private Intent nextIntent;

    /** 审批流程：本任务的流程记录 */
    private void openFlows() {
        Intent intent = new Intent(this, AgentFlowsActivity.class);
        intent.putExtra("titletext", this.taskTitle);
        intent.putExtra("author", this.taskAuthorText.getText().toString());
        intent.putExtra("time", this.taskTimeText.getText().toString());
        intent.putExtra("flowtracesinfo", this.flowTracesInfo);
        startActivity(intent);
    }

    /**
     * Marks the request with type "1" and state "2". The option code, key and value are added only
     * when the detail had an option list; key and value stay "" until the spinner reports a
     * selection.
     */
    private void openBhList(String opinion) {
        this.nextIntent = new Intent(this, BhListActivity.class);
        this.nextIntent.putExtra("rejectOrgsinfo", this.rejectOrgsInfo);
        this.nextIntent.putExtra("appid", this.appId);
        this.nextIntent.putExtra("businessid", this.businessId);
        this.nextIntent.putExtra("type", "1");
        this.nextIntent.putExtra("taskid", this.taskId);
        this.nextIntent.putExtra("processtemplatedid", this.processTemplateId);
        this.nextIntent.putExtra("processinstanceid", this.processInstanceId);
        this.nextIntent.putExtra("opinion", opinion);
        this.nextIntent.putExtra("state", "2");

        this.nextIntent.putExtra("titlename", this.taskTitle);
        if (this.detailsModel.getOption()) {
            this.nextIntent.putExtra("optioncode", this.detailsModel.getCode());
            this.nextIntent.putExtra("optionkey", this.selectedOptionKey);
            this.nextIntent.putExtra("optionvalue", this.selectedOptionValue);
        }
        startActivity(this.nextIntent);
    }

    /**
     * Marks the request with type "0" and state "1", and always adds the isoptionMap flag, unlike
     * openBhList; the option extras follow the same rule as there.
     */
    private void openExList(String opinion) {
        this.nextIntent = new Intent(this, ExListActivity.class);
        this.nextIntent.putExtra("info", this.approveOrgsInfo);
        this.nextIntent.putExtra("appid", this.appId);
        this.nextIntent.putExtra("businessid", this.businessId);
        this.nextIntent.putExtra("type", "0");
        this.nextIntent.putExtra("taskid", this.taskId);
        this.nextIntent.putExtra("processtemplatedid", this.processTemplateId);
        this.nextIntent.putExtra("processinstanceid", this.processInstanceId);
        this.nextIntent.putExtra("opinion", opinion);
        this.nextIntent.putExtra("state", "1");

        this.nextIntent.putExtra("titlename", this.taskTitle);
        this.nextIntent.putExtra("isoptionMap", this.detailsModel.getOption());
        if (this.detailsModel.getOption()) {
            this.nextIntent.putExtra("optioncode", this.detailsModel.getCode());
            this.nextIntent.putExtra("optionkey", this.selectedOptionKey);
            this.nextIntent.putExtra("optionvalue", this.selectedOptionValue);
        }
        startActivity(this.nextIntent);
    }

    /**
     * Set before the request starts and cleared in onMarkReadResult, so a second tap while a
     * request runs only shows a toast.
     */
    private boolean markReadInProgress = false;

    private void markRead() {
        if (markReadInProgress) {
            Toast.makeText(this, R.string.prompt_sending_request_in_progress, Toast.LENGTH_SHORT).show();
            return;
        }
        markReadInProgress = true;
        AsyncTasks.runInBackgroundThenUi("2", result -> requestMarkRead(result), res -> onMarkReadResult(res));
    }

    private String requestMarkRead(String input) {
        return doMarkTaskRead();
    }

    /**
     * Clears the in-progress flag first, so a failed request can be retried. The data-changed
     * event is posted for any non-empty body, even when handleSubmitResult finds "result" false.
     */
    private void onMarkReadResult(String markReadResult) {
        markReadInProgress = false;
        if (TextUtils.isEmpty(markReadResult)) {
            Toast.makeText(this, R.string.prompt_fetch_data_failed, Toast.LENGTH_SHORT).show();
        } else {
            handleSubmitResult(markReadResult);
            EventBus.getDefault().post(new AppEvents.OaDataChangedEvent());
        }
    }

    /**
     * Sends the uid as both userid and empCode. Returns the body only for a successful response; a
     * failed response or any exception ends in null, which the caller treats as a failed fetch.
     */
    private String doMarkTaskRead() {
        try {
            String readUrl = AppConfig.getBaseUrl() + "remote/approveRest/doReadTask";
            HashMap<String, String> params = new HashMap<>();
            params.put("businessid", businessId);
            params.put("taskid", taskId);
            params.put("userid", user.getUid());
            params.put("appid", appId);
            params.put("empCode", user.getUid());
            params.put("token", user.getUsertoken());
            HttpResponse2 response = HttpUtils.post3(readUrl, params);
            if (response.isSuccessful()) {
                return response.getBody();
            }
        } catch (Exception e) {
            Log.e("AgentDetailsActivity", "markTaskRead: " + e.getLocalizedMessage());
        }

        return null;
    }


    /**
     * Builds the URL by string concatenation: appId "a", taskType 0 and uid "u" give
     * ".../getTaskDetail/a/0/u?taskid=…&businessid=…&empCode=u&token=…".
     */
    private String requestTaskDetail() {
        return HttpUtils.postForString(AppConfig.getBaseUrl() + "remote/approveRest/getTaskDetail/" + this.appId + "/" + this.taskType + "/" + this.user.getUid() + "?taskid=" + this.taskId + "&businessid=" + this.businessId + "&empCode=" + this.user.getUid() + "&token=" + this.user.getUsertoken());
    }

    /**
     * optBoolean yields false when "result" is missing, so such a body counts as failure. On
     * success it opens AgentMain with type "2". A body that is not JSON is only printed, with no
     * toast.
     */
    private void handleSubmitResult(String submitResultMessage) {
        try {
            if (new JSONObject(submitResultMessage).optBoolean("result")) {
                Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(this, AgentMain.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                return;
            }
            Toast.makeText(this, "操作失败！", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Accepts the detail only when "result" is true and "dateList" is a JSON object; optJSONObject
     * gives null when the key is missing or not an object. Otherwise the server's message, or a
     * generic text, is shown. Any throwable here, including from bindDetail, is only logged.
     */
    private void parseDetail(String detailData) {
        Logger.d(detailData);

        try {
            JSONObject jobj = new JSONObject(detailData);
            Boolean hasData = jobj.optBoolean("result");
            JSONObject datalist = jobj.optJSONObject("dateList");
            Boolean dataAvailable = hasData && (datalist != null) && !datalist.equals("null");
            if (dataAvailable) {
                bindDetail(datalist);
            } else {
                String errMessage = jobj.optString("message");
                if (TextUtils.isEmpty(errMessage)) {
                    Toast.makeText(this, R.string.prompt_fetch_data_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, errMessage, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Throwable th) {
            Timber.e(th);
        }
    }

    /**
     * Parallel lists filled by setupOptionSpinner: the entry at index i of each comes from the
     * same map entry, and the spinner position indexes both.
     */
    private ArrayList<String> optionKeys = new ArrayList<>();
    private ArrayList<String> optionValues = new ArrayList<>();

    /**
     * Copies the detail JSON into detailsModel and the fields used by the action handlers, then
     * builds the header texts and the three tabs.
     */
    private void bindDetail(JSONObject datalist) {
        this.taskTitle = datalist.optString("taskTitle");
        String aser = datalist.optString("applicant");//申请人

        String apdate = datalist.optString("createDate");//申请日期

        this.detailsModel.setApplicant(datalist.optString("applicant"));
        this.detailsModel.setBaseInfo(datalist.optString("baseInfo"));
        this.detailsModel.setOptionParameterType(datalist.optString("optionParameterType"));

        JSONArray jarr = datalist.optJSONArray("mOptionApproveList");
        // Runs before the option list is read because it only needs optionParameterType, which is
        // set just above.
        applyOptionParameterType();
        // Only the first entry of mOptionApproveList is used: its optionMap is stored as JSON text
        // together with its label, code and type, and the spinner is filled from it.
        if (jarr.length() > 0) {
            this.detailsModel.setmOptionApproveList(jarr.optJSONObject(0).optJSONObject("optionMap").toString());
            this.detailsModel.setLabel(jarr.optJSONObject(0).optString("label"));
            this.detailsModel.setCode(jarr.optJSONObject(0).optString("code"));
            this.detailsModel.setType(jarr.optJSONObject(0).optString("type"));
            detailsModel.setOption(true);
            setupOptionSpinner();
        } else {
            detailsModel.setOption(false);
        }

        this.detailsModel.setTaskTitle(datalist.optString("taskTitle"));//taskTitle
        this.detailsModel.setCreateDate(apdate);//createDate
        this.detailsModel.setContentFileUrl(datalist.optString("contentFileUrl"));//contentFileUrl
        this.detailsModel.setContentFileName(datalist.optString("contentFileName"));//contentFileName
        List<AgentOptions> optionsList = new ArrayList<>();//意见
        // Each flowtraces entry becomes one AgentOptions. An entry without an OPTION object gets
        // "无" as its opinion, and its handling time stays unset.
        JSONArray optionsarry = datalist.optJSONArray("flowtraces");
        this.flowTracesInfo = optionsarry.toString();
        if (optionsarry.length() > 0) {
            for (int i = 0; i < optionsarry.length(); i++) {
                AgentOptions options = new AgentOptions();
                options.setDeAlEr(optionsarry.optJSONObject(i).optString("DEALER"));
                options.setFlowName(optionsarry.optJSONObject(i).optString("FLOWNAME"));
                options.setTaskId(optionsarry.optJSONObject(i).optString("TASKID"));
                if (optionsarry.optJSONObject(i).optJSONObject("OPTION") != null && !com.melletix.k9.helper.StringUtils.isNullOrEmpty(optionsarry.optJSONObject(i).optJSONObject("OPTION").toString())) {
                    options.setOpinioncontent(optionsarry.optJSONObject(i).optJSONObject("OPTION").optString("OPINIONCONTENT"));
                    options.setSignimgeurl(optionsarry.optJSONObject(i).optJSONObject("OPTION").optString("signimgeurl"));
                    options.setDeAlTime(optionsarry.optJSONObject(i).optJSONObject("OPTION").optString("DEALTIME"));
                } else {
                    options.setOpinioncontent("无");
                }
                options.setTaskstate(optionsarry.optJSONObject(i).optString("TASKSTATE"));
                options.setSenddate(optionsarry.optJSONObject(i).optString("SENDDATE"));
                options.setSigndate(optionsarry.optJSONObject(i).optString("SIGNINDATE"));
                optionsList.add(options);
            }
        }
        List<AgentFile> fileList = new ArrayList();//附件
        JSONArray files = datalist.optJSONArray("accessorys");
        if (files.length() > 0) {
            for (int j = 0; j < files.length(); j++) {
                String fileurl = files.optJSONObject(j).optString("fileurl");
                String filename = files.optJSONObject(j).optString("filename");
                AgentFile file = new AgentFile();
                file.setFilename(filename);
                file.setFileUrl(fileurl);
                // Filestate "1" means a file with that name already exists in agentFileDir;
                // otherwise it is "0".
                if (new File(this.agentFileDir + "/" + filename).exists()) {
                    file.setFilestate("1");
                } else {
                    file.setFilestate("0");
                }
                fileList.add(file);
            }
        }
        this.detailsModel.setOptionsList(optionsList);
        this.detailsModel.setAgentFileList(fileList);
        // isReject "0" hides the reject button and gives submit the primary style. Any other value
        // shows both buttons, with submit in the secondary style.
        if (datalist.optJSONObject("nextParameter") != null) {
            JSONObject jsue = datalist.optJSONObject("nextParameter");
            this.isReject = jsue.optString("isReject");
            if (this.isReject.equals("0")) {
                this.rejectView.setVisibility(View.GONE);
                this.submitView.setVisibility(View.VISIBLE);
                this.submitView.setBackground(getResources().getDrawable(R.drawable.selector_big_action_button_bg));
                this.submitView.setTextColor(getResources().getColor(R.color.white));
            } else {
                this.rejectView.setVisibility(View.VISIBLE);
                this.submitView.setVisibility(View.VISIBLE);
                this.submitView.setBackground(getResources().getDrawable(R.drawable.selector_device_unbind_button));
                this.submitView.setTextColor(getResources().getColor(R.color.device_text_button));
            }
            this.processTemplateId = jsue.optString("processtemplatedid");
            this.processInstanceId = jsue.optString("processinstanceid");
            this.approveOrgsInfo = datalist.optJSONObject("nextParameter").optJSONArray("approveOrgs").toString();
            this.rejectOrgsInfo = datalist.optJSONObject("nextParameter").optJSONArray("rejectOrgs").toString();
        }

        this.titleText.setText("标题:" + datalist.optString("taskTitle"));
        this.taskAuthorText.setText("发起人:" + datalist.optString("applicant"));
        this.taskTimeText.setText("发起:" + apdate);
        // Tab 0 gets the model under the key "optionslist". Tabs 1 and 2 get it under "agentlist"
        // and differ only in the type extra "1" or "2". The tab tags match the indexes the radio
        // buttons select.
        Intent intent_2 = new Intent(getApplicationContext(), AgentBaseinfoActivity.class);
        Bundle bundle_2 = new Bundle();
        bundle_2.putSerializable("optionslist", this.detailsModel);
        intent_2.putExtras(bundle_2);
        TabHost.TabSpec first = this.tabHost.newTabSpec("0").setContent(intent_2).setIndicator("btn0");
        this.tabHost.addTab(first);

        Intent second_intent = new Intent(getApplicationContext(), AgentContentActivity.class);
        Bundle agentlist = new Bundle();
        agentlist.putSerializable("agentlist", this.detailsModel);
        second_intent.putExtras(agentlist);
        second_intent.putExtra("type", "1");
        TabHost.TabSpec secondSpec = this.tabHost.newTabSpec("1").setContent(second_intent).setIndicator("btn1");
        this.tabHost.addTab(secondSpec);
        Intent third_intent = new Intent(getApplicationContext(), AgentContentActivity.class);
        Bundle agentoption = new Bundle();
        agentoption.putSerializable("agentlist", this.detailsModel);
        third_intent.putExtra("type", "2");
        third_intent.putExtras(agentoption);
        TabHost.TabSpec thirdSpec = this.tabHost.newTabSpec("2").setContent(third_intent).setIndicator("btn2");
        this.tabHost.addTab(thirdSpec);
        this.tabHost.setCurrentTab(0);


    }

    private LinearLayout contentLayout;
    private LinearLayout infoLayout;
    private ProgressBar progressBar;
    /**
     * Empty until the spinner reports a selection; sent as the option key with submit or reject.
     */
    private String selectedOptionKey = "";
    private String selectedOptionValue = "";
    private TextView spinnerLabel;
    private LinearLayout labelOptionLayout;
    private Spinner opinionSpinner;
    private NestedScrollView scrollView;
    private RelativeLayout opinionPanel;
    private LinearLayout aceLayout;
    private LinearLayout bottomLayout;
    /**
     * Intent text shown as a toast when submit or reject is tapped while dataPurview is not "1".
     */
    private String message;
    private ArrayAdapter<String> opinionAdapter;

    /**
     * 根据控件类型，更新相关类型
     */
    private void applyOptionParameterType() {
        if (detailsModel.getOptionParameterType().equals("1")) {
            labelOptionLayout.setVisibility(View.GONE);
            opinionEdit.setEnabled(true);
        } else if (detailsModel.getOptionParameterType().equals("2")) {
            labelOptionLayout.setVisibility(View.VISIBLE);
            opinionEdit.setEnabled(false);
        } else if (detailsModel.getOptionParameterType().equals("3")) {
            labelOptionLayout.setVisibility(View.VISIBLE);
            opinionEdit.setEnabled(true);
        }
    }

    /**
     * 根据不同意见类型，更新意见栏
     */
    private void setupOptionSpinner() {
        this.spinnerLabel.setText(detailsModel.getLabel());
        if (!com.ixmelor.android.util.StringUtils.isEmptyOrNull(detailsModel.getmOptionApproveList())) {
            try {
                Map<String, String> map = JSON.parseObject(detailsModel.getmOptionApproveList(), new TypeReference<LinkedHashMap<String, String>>() {
                });
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    optionKeys.add(entry.getKey().toString());
                    optionValues.add(entry.getValue().toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.opinionAdapter = new ArrayAdapter<>(this, R.layout.spinneritem, R.id.textview, this.optionValues);
        this.opinionSpinner.setAdapter(this.opinionAdapter);
        this.opinionSpinner.setOnItemSelectedListener(new OptionSelectListener());
    }

    /**
     * Position i indexes both optionKeys and the adapter. For example, choosing the second entry
     * sets selectedOptionKey to optionKeys.get(1) and selectedOptionValue to the text shown there.
     */
    class OptionSelectListener implements AdapterView.OnItemSelectedListener {
        OptionSelectListener() {
        }

        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Log.e("11", i + "\n" + ((String) AgentDetailsActivity.this.optionKeys.get(i)));
            AgentDetailsActivity.this.selectedOptionValue = adapterView.getItemAtPosition(i).toString();
            AgentDetailsActivity.this.selectedOptionKey = (String) AgentDetailsActivity.this.optionKeys.get(i);
            // When the option type is "1", the chosen text replaces the opinion, so submit and
            // reject send the option text as the opinion.
            if (AgentDetailsActivity.this.detailsModel.getType().equals("1")) {
                AgentDetailsActivity.this.opinionEdit.setText(AgentDetailsActivity.this.selectedOptionValue);
            }
        }

        /**
         * Keeps the previous key and value.
         */
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
