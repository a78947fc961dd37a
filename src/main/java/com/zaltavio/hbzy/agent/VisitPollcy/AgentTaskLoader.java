/*
 * Builds the task-list request URL for a list type, posts it over HTTP and turns the JSON reply
 * into AgentModel objects. AgentListPresenter calls fetchTaskListJson on a background thread, and
 * AgentListFragment then reads the reply with getPageCount and parseTasks on the same shared
 * instance. getInstance keeps one instance but reloads the employee code and token from
 * UserSession.CurrentUser on every call, so requests use the session values current at that
 * moment. pageSize, fixed at 10, is used both in the URL and in the page-count arithmetic.
 */
package com.zaltavio.hbzy.agent.VisitPollcy;

import android.content.Context;
import android.net.Uri;

import com.melletix.k9.helper.StringUtils;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpUtils;
import com.zaltavio.hbzy.ImageTypeResolver;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.agent.helper.AgentListFilter;
import com.zaltavio.hbzy.agent.model.AgentModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentTaskLoader {
    private static AgentTaskLoader instance;
    private int pageSize = 10;
    private String empCode;
    private String token;
    private ImageTypeResolver timeFormatter;

    /**
     * Reads the session credentials directly; getInstance repeats this on every call, so a cached
     * instance picks up changed values.
     */
    public AgentTaskLoader() {
        empCode = UserSession.CurrentUser.getEmpCode();
        token = UserSession.CurrentUser.getToken();
        timeFormatter = new ImageTypeResolver();
    }

    public static AgentTaskLoader getInstance() {
        if (instance == null) {
            instance = new AgentTaskLoader();
        }
        instance.empCode = UserSession.CurrentUser.getEmpCode();
        instance.token = UserSession.CurrentUser.getToken();
        return instance;
    }

    /**
     * Types 0 to 5 choose the getTaskList, getReadList or getApplyList path with a 0 or 1 segment;
     * any other type returns null. The keyword is inserted as given, so callers pass it already
     * encoded. For example, type 3 and page 2 yield the AppConfig server base plus
     * remote/approveRest/getReadList/1/<empCode>?title=<keyword>&pageNo=2&pageSize=10&empCode=<empCode>&token=<token>.
     */
    public String buildListUrl(int page, int type, String keyword) {
        String url = null;
        switch (type) {
            case 0:
                url = AppConfig.getServerUrl() + "remote/approveRest/getTaskList/0/" + empCode + "?title=" + keyword
                        + "&pageNo=" + page + "&pageSize=" + pageSize + "&empCode=" + empCode + "&token=" + token;
                break;
            case 1:
                url = AppConfig.getServerUrl() + "remote/approveRest/getTaskList/1/" + empCode + "?title=" + keyword
                        + "&pageNo=" + page + "&pageSize=" + pageSize + "&empCode=" + empCode + "&token=" + token;
                break;
            case 2:
                url = AppConfig.getServerUrl() + "remote/approveRest/getReadList/0/" + empCode + "?title=" + keyword
                        + "&pageNo=" + page + "&pageSize=" + pageSize + "&empCode=" + empCode + "&token=" + token;
                break;
            case 3:
                url = AppConfig.getServerUrl() + "remote/approveRest/getReadList/1/" + empCode + "?title=" + keyword
                        + "&pageNo=" + page + "&pageSize=" + pageSize + "&empCode=" + empCode + "&token=" + token;
                break;
            case 4:
                url = AppConfig.getServerUrl() + "remote/approveRest/getApplyList/0/" + empCode + "?title=" + keyword
                        + "&pageNo=" + page + "&pageSize=" + pageSize + "&empCode=" + empCode + "&token=" + token;
                break;
            case 5:
                url = AppConfig.getServerUrl() + "remote/approveRest/getApplyList/1/" + empCode + "?title=" + keyword
                        + "&pageNo=" + page + "&pageSize=" + pageSize + "&empCode=" + empCode + "&token=" + token;
                break;
        }
        return url;
    }

    public String fetchTaskListJson(int page, int type, String keyword) {
        String url = "";
        try {
            // Uri.encode escapes the keyword for the query string, so a space becomes %20.
            url = buildListUrl(page, type, Uri.encode(keyword));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = HttpUtils.postForString(url);
        // A null HTTP response becomes an empty string, so this method never returns null.
        if (response != null) {
            return response;
        }
        return "";
    }

    /**
     * Rounds taskCount up to whole pages: 23 tasks with pageSize 10 give (23 + 9) / 10 = 3, and 0
     * tasks give 0. A false result flag gives 0. A missing or non-numeric taskCount makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public int getPageCount(JSONObject mainobj) {
        int count = 0;
        if (mainobj.optBoolean("result")) {
            int totalSize = Integer.parseInt(mainobj.optString("taskCount"));
            count = (totalSize + pageSize - 1) / pageSize;
        }
        return count;
    }

    /**
     * Converts each dateList entry in order, then passes the list to AgentListFilter with a flag
     * that is true for types 1, 3 and 5. A false result flag or an empty array returns an empty
     * list without filtering.
     */
    public List<AgentModel> parseTasks(JSONObject mainobj, int taskNumber, Context context) {
        List<AgentModel> tasks = new ArrayList<>();
        if (mainobj.optBoolean("result")) {
            JSONArray taskList = mainobj.optJSONArray("dateList");
            if (taskList.length() > 0) {
                for (int i = 0; i < taskList.length(); i++) {
                    tasks.add(toAgentModel(taskNumber, taskList, i));
                }
                tasks = AgentListFilter.filter(tasks, isTodoType(taskNumber));
            }
        }
        return tasks;
    }

    /**
     * Reads every field with optString, which yields an empty string for a missing key. typeall is
     * always the list type. For types 0 to 3 tasktype equals it, while types 4 and 5 pick tasktype
     * per entry from its type field.
     */
    private AgentModel toAgentModel(int taskNumber, JSONArray jsonArray, int i) {
        AgentModel agentModel = new AgentModel();
        String appid = jsonArray.optJSONObject(i).optString("appid");
        String appName = jsonArray.optJSONObject(i).optString("appName");
        String pathName = jsonArray.optJSONObject(i).optString("pathName");
        String taskid = jsonArray.optJSONObject(i).optString("taskid");
        String taskTitle = jsonArray.optJSONObject(i).optString("taskTitle");
        String businessid = jsonArray.optJSONObject(i).optString("businessid");
        String startTime = jsonArray.optJSONObject(i).optString("startTime");
        String applicant = jsonArray.optJSONObject(i).optString("applicant");
        String previousUser = jsonArray.optJSONObject(i).optString("previousUser");
        String taskName = jsonArray.optJSONObject(i).optString("taskName");
        String dataPurview = jsonArray.optJSONObject(i).optString("dataPurview");
        String message = jsonArray.optJSONObject(i).optString("message");
        String readstatus = jsonArray.optJSONObject(i).optString("readstatus");
        String submitorName = jsonArray.optJSONObject(i).optString("submitorName");
        String applicatime = jsonArray.optJSONObject(i).optString("applicantTime");
        String completeTime = jsonArray.optJSONObject(i).optString("completeTime");
        String signinTime = jsonArray.optJSONObject(i).optString("signinTime");
        String currentApproves = jsonArray.optJSONObject(i).optString("currentApproves");
        String oppionPurview = jsonArray.optJSONObject(i).optString("oppionPurview");

        if (taskNumber == 0) {
            agentModel.setTasktype(0);
            agentModel.setTypeall(0);
        } else if (taskNumber == 1) {
            agentModel.setTasktype(1);
            agentModel.setTypeall(1);
        } else if (taskNumber == 2) {
            agentModel.setTasktype(2);
            agentModel.setTypeall(2);
        } else if (taskNumber == 3) {
            agentModel.setTasktype(3);
            agentModel.setTypeall(3);
        } else if (taskNumber == 4) {
            // For type 4, an entry whose type is task gets tasktype 0 and any other entry gets 2.
            if (jsonArray.optJSONObject(i).optString("type").equals("task"))
                agentModel.setTasktype(0);
            else
                agentModel.setTasktype(2);
            agentModel.setTypeall(4);
        } else if (taskNumber == 5) {
            // Type 5 maps the same way, to tasktype 1 for task entries and 3 otherwise.
            if (jsonArray.optJSONObject(i).optString("type").equals("task"))
                agentModel.setTasktype(1);
            else
                agentModel.setTasktype(3);
            agentModel.setTypeall(5);
        }
        agentModel.setOppionPurview(oppionPurview);
        agentModel.setAppid(appid);
        // The stored name joins the two parts with a hyphen, e.g. appName A and pathName B give
        // A-B.
        agentModel.setAppName(appName + "-" + pathName);
        agentModel.setTaskid(taskid);
        agentModel.setTaskTitle(taskTitle);
        if (!StringUtils.isNullOrEmpty(taskName)) {
            agentModel.setTaskName(taskName);
        } else {
            agentModel.setTaskName("");
        }
        agentModel.setBusinessid(businessid);
        if (!StringUtils.isNullOrEmpty(applicant)) {
            agentModel.setApplicant(applicant);
        } else {
            agentModel.setApplicant("");
        }
        // startTime and signinTime are tested after formatting, so an empty formatted value stores
        // an empty string. The other time fields are tested before formatting and always store
        // formatTime's output.
        if (!StringUtils.isNullOrEmpty(timeFormatter.formatTime(startTime))) {
            agentModel.setStartTime(timeFormatter.formatTime(startTime));
        } else {
            agentModel.setStartTime("");
        }
        if (!StringUtils.isNullOrEmpty(previousUser)) {
            agentModel.setPreviousUser(previousUser);
        } else {
            agentModel.setPreviousUser("");
        }
        if (!StringUtils.isNullOrEmpty(dataPurview)) {
            agentModel.setDataPurview(dataPurview);
        } else {
            agentModel.setDataPurview("");
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            agentModel.setMessage(message);
        } else {
            agentModel.setMessage("");
        }
        agentModel.setReadstatus(readstatus);
        if (!StringUtils.isNullOrEmpty(submitorName)) {
            agentModel.setSubmitorName(submitorName);
        } else {
            agentModel.setSubmitorName("");
        }
        if (!StringUtils.isNullOrEmpty(applicatime)) {
            agentModel.setApplicatime(timeFormatter.formatTime(applicatime));
        } else {
            agentModel.setApplicatime(timeFormatter.formatTime(""));
        }
        if (!StringUtils.isNullOrEmpty(completeTime)) {
            agentModel.setCompleteTime(timeFormatter.formatTime(completeTime));
        } else {
            agentModel.setCompleteTime(timeFormatter.formatTime(""));
        }
        if (!StringUtils.isNullOrEmpty(timeFormatter.formatTime(signinTime))) {
            agentModel.setSigninTime(timeFormatter.formatTime(signinTime));
        } else {
            agentModel.setSigninTime("");
        }
        if (!StringUtils.isNullOrEmpty(currentApproves)) {
            agentModel.setCurrentApproves(currentApproves);
        } else {
            agentModel.setCurrentApproves("");
        }
        return agentModel;
    }

    /**
     * True for the list types whose URL path segment is 1.
     */
    private boolean isTodoType(int taskNumber) {
        return taskNumber == 1 || taskNumber == 3 || taskNumber == 5;
    }
}
