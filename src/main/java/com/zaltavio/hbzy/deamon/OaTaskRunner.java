/*
 * Runs requests for OA work items, CMS items, document searches, signatures, logos and user
 * settings, turns the XML or JSON replies into model objects, and reports results through one
 * ResultCallback. A typical public method calls a private fetch or post helper, wraps its return
 * value or thrown error in an OADeamonTaskResult tagged with a task constant and an echoed key,
 * and hands it to notifyResult. Most helpers start with getUserId or getCurrentUser, and both
 * refresh the remembered session before reading the user, so a single request can refresh the
 * session more than once. The cancellable task and the callback are the shared state, and both are
 * read under the instance lock. downloadFile returns before its transfer ends, and later results
 * arrive from the transfer callback.
 */
package com.zaltavio.hbzy.deamon;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.AgentSecurityException;
import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.MetaUrlRegistry;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.ServerResponse;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.daemon.Cancellable;
import com.ixmelor.android.daemon.DataStorage;
import com.ixmelor.android.logo.LogoCache;
import com.ixmelor.android.myentity.Document;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.cms.CMSData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OaTaskRunner {
    /**
     * Assigned through setTask and read only by isTaskCancelled. fetchMarketingList and loadBitmap
     * check it once, before they start their work. The other operations never look at it.
     */
    private Cancellable task;
    /**
     * Read once, in the constructor. OA, CMS and signature endpoints are appended to it. Password,
     * user-info, marketing and default-tel requests build on AppConfig.getBaseUrl() instead, and
     * document search builds on AppConfig.getServerUrl().
     */
    private String baseUrl = null;
    private Context context;
    private ResultCallback callback;

    /**
     * The root path is captured here, so a later change in MetaUrlRegistry does not reach an
     * existing runner.
     */
    public OaTaskRunner(Context context, ResultCallback callback) {
        this.baseUrl = MetaUrlRegistry.getInstance(context).rootPath;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Takes the same lock as isTaskCancelled and notifyResult, so a task set on one thread is seen
     * by a check on another.
     */
    public void setTask(Cancellable task) {
        synchronized (this) {
            this.task = task;
        }
    }

    /**
     * With no task set this returns false, so work goes ahead.
     */
    protected boolean isTaskCancelled() {
        synchronized (this) {
            return this.task != null && this.task.isCancelled();
        }
    }

    public ResultCallback getCallback() {
        return callback;
    }

    /**
     * Setting null makes notifyResult drop every later result, including progress and completion
     * from a download that is already running.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Throws AgentSecurityException or IOException straight to the caller. getUserId,
     * getCurrentUser and postObjectUrl call it before they do anything else.
     */
    private void refreshSession() throws AgentSecurityException, IOException {
        RememberedUserAgent.getInstance(this.context).refreshSession();
    }

    /**
     * The view number is echoed as a string key. A non-success HTTP status makes
     * fetchWorkItemDetail return null, and that null is reported as TaskComplete with no form
     * rather than as an error. For example, a 500 reply reaches the callback as a completed task
     * with a null form.
     */
    public void loadWorkItemDetail(String from, String workitemid, int view) {
        try {
            // Only thrown exceptions, such as a failed session refresh, a missing login or a parse
            // error, end in the error branch.
            ColumnFormBuilder form = this.fetchWorkItemDetail(from, workitemid, view);

            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(form, workitemid, String.valueOf(view), OADeamonTaskResult.TaskComplete, null, OADeamonTaskResult.TASK_GET_WORKITEM);
            this.notifyResult(result);
        } catch (Exception e) {
            OADeamonTaskResult result = (new OADeamonTaskResult()).setTaskError(workitemid, String.valueOf(view), OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_WORKITEM);
            this.notifyResult(result);
        }
    }

    /**
     * The column id is echoed as the second key. As with the work-item detail, a non-success
     * status completes with a null form.
     */
    public void loadColumnDetail(String from, String workitemid, String columnid) {
        try {
            ColumnFormBuilder form = this.fetchColumnDetail(from, workitemid, columnid);

            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(form, workitemid, columnid, OADeamonTaskResult.TaskComplete, null, OADeamonTaskResult.TASK_GET_COLUMNDETAIL);
            this.notifyResult(result);
        } catch (Exception e) {
            OADeamonTaskResult result = (new OADeamonTaskResult()).setTaskError(workitemid, columnid, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_COLUMNDETAIL);
            this.notifyResult(result);
        }
    }

    /**
     * Uses the shorter setTaskComplete overload, so only the work item id is echoed.
     */
    public void loadHistoryRecords(String from, String workitemid) {
        try {
            ColumnFormBuilder form = this.fetchHistoryRecords(from, workitemid);

            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(form, workitemid, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_GET_HISTORY);
            this.notifyResult(result);
        } catch (Exception e) {
            OADeamonTaskResult result = (new OADeamonTaskResult()).setTaskError(workitemid, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_HISTORY);
            this.notifyResult(result);
        }
    }

    /**
     * The view argument is passed to fetchNextBranches as its branch id and used as the last URL
     * segment. Catching Throwable also turns runtime failures in parseBranches, such as a branch
     * before any branches element, into error results.
     */
    public void loadNextBranches(String from, String workitemid, String view) {
        try {
            List<XmlNode> form = this.fetchNextBranches(from, workitemid, view);

            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(form, workitemid, view, OADeamonTaskResult.TaskComplete, null, OADeamonTaskResult.TASK_GET_NEXTBRACHER);
            this.notifyResult(result);
        } catch (Throwable e) {
            // Of the load methods, this is the only one that also prints the stack trace.
            e.printStackTrace();
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(workitemid, view, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_NEXTBRACHER);
            this.notifyResult(result);
        }
    }

    /**
     * Catches Throwable, so a NullPointerException from parseParticipants becomes an error result.
     * That happens, for instance, when a participant element appears before the participants
     * element.
     */
    public void loadParticipants(String from, String workitemid, String branchid) {
        try {
            SyncConfig form = this.fetchParticipants(from, workitemid, branchid);

            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(form, workitemid, branchid, OADeamonTaskResult.TaskComplete, null, OADeamonTaskResult.TASK_GET_PATICIPANT);
            this.notifyResult(result);
        } catch (Throwable e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(workitemid, branchid, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_PATICIPANT);
            this.notifyResult(result);
        }
    }

    /**
     * On success the result carries null data. The only signal is that the body was exactly "OK".
     */
    public void saveWorkItem(String from, String workitemid, String savedata) {
        try {
            this.postSaveData(from, workitemid, savedata);
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(null, workitemid, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_SAVE_DATA);
            this.notifyResult(result);
        } catch (Throwable e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(workitemid, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_SAVE_DATA);
            this.notifyResult(result);
        }
    }

    /**
     * The participants string is sent unchanged as the plist parameter.
     */
    public void commitWorkItem(String from, String workitemid, String branchid, String participants) {
        try {
            this.postCommit(from, workitemid, branchid, participants);
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(null, workitemid, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_COMMIT_WORKITEM);
            this.notifyResult(result);
        } catch (Throwable e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(workitemid, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_COMMIT_WORKITEM);
            this.notifyResult(result);
        }
    }

    /**
     * Only failures raised before the transfer starts are reported here, such as URL encoding,
     * session refresh or a missing login. Success, progress and transfer failures come later from
     * the TransferCallback set up in downloadFile.
     */
    public void downloadFileTask(String from, String workitemid, String filename, String savename) {
        try {
            this.downloadFile(from, workitemid, filename, savename);
        } catch (Throwable e) {
            // The raw file name is echoed as the second key, matching the key the transfer failure
            // callback uses.
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(workitemid, filename, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_FILE);
            this.notifyResult(result);
        }
    }

    /**
     * The folder id is the echoed key. A non-success status yields an empty list, which is
     * reported as a completed task.
     */
    public void queryCmsItems(String fid, int page, String criteria, String mincmsid) {
        try {
            List<CMSData> form = this.fetchCmsItems(fid, page, criteria, mincmsid);

            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(form, fid, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_QUERY_CMS);
            this.notifyResult(result);
        } catch (Exception e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(fid, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_QUERY_CMS);
            this.notifyResult(result);
        }
    }

    /**
     * The catalog is sent as channelid and echoed as the key. curPage is passed through as the
     * page string without checks.
     */
    public void searchDocuments(int type, String catalog, String curPage, String query) {
        try {
            List<Document> form = this.fetchDocuments(type, catalog, curPage, query);

            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(form, catalog, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_GET_DOCUMENTS);
            this.notifyResult(result);
        } catch (Exception e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(catalog, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_DOCUMENTS);
            this.notifyResult(result);
        }
    }

    /**
     * The key doubles as the column path segment in fetchSignature. A non-success status completes
     * with a null AuthInfo.
     */
    public void loadSignature(String key, String from) {
        try {
            AuthInfo form = this.fetchSignature(key, from);

            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(form, key, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_GET_SIGNATURE);
            this.notifyResult(result);
        } catch (Exception e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(key, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_SIGNATURE);
            this.notifyResult(result);
        }
    }

    /**
     * No key is echoed. Completion means only that postChangePassword did not throw.
     */
    public void changePassword(String oldPassword, String newPassword) {
        try {
            this.postChangePassword(oldPassword, newPassword);
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(null, null, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_CHANGEPASSWORD);
            this.notifyResult(result);
        } catch (Exception e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(null, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_CHANGEPASSWORD);
            this.notifyResult(result);
        }
    }


    /**
     * A type of "1" sends jsonStr as the telephone path segment through postDefaultTel. Any other
     * type posts it as the info JSON. A null type throws NullPointerException inside the try, so
     * it is reported as a TASK_UPDATE_USERINFO error.
     */
    public void updateUserInfo(String type, String jsonStr) {
        try {

            if (type.equals("1")) {
                this.postDefaultTel(jsonStr);
            } else {
                this.postUserInfo(jsonStr);
            }

            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(null, null, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_UPDATE_USERINFO);
            this.notifyResult(result);
        } catch (Exception e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(null, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_UPDATE_USERINFO);
            this.notifyResult(result);
        }
    }


    /**
     * The raw response string is the result data. It is not parsed here.
     */
    public void loadUserInfo() {
        try {
            String userinfo = this.fetchUserInfo();
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(userinfo, null, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_GET_USERINFO);
            this.notifyResult(result);

        } catch (Exception e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(null, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_USERINFO);
            this.notifyResult(result);

        }
    }

    /**
     * If the task is already cancelled, fetchMarketingList throws, and the cancellation reaches
     * the callback as an error result.
     */
    public void loadMarketingList() {
        try {
            String data = this.fetchMarketingList();
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(data, null, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_GET_MARKTING_UNREAD);
            this.notifyResult(result);

        } catch (Exception e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(null, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_MARKTING_UNREAD);
            this.notifyResult(result);

        }
    }

    /**
     * Sends the same request as updateUserInfo with type "1", but the result is tagged
     * TASK_UPDATE_POSTINFO instead of TASK_UPDATE_USERINFO.
     */
    public void updateDefaultTel(String tel) {
        try {
            this.postDefaultTel(tel);
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(null, null, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_UPDATE_POSTINFO);
            this.notifyResult(result);
        } catch (Exception e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(null, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_UPDATE_POSTINFO);
            this.notifyResult(result);
        }
    }

    /**
     * Reports completion whenever postObjectUrl returns without throwing. The object URL is echoed
     * as the key.
     */
    public void sendObjectUrl(String objecturl){
        try {
            this.postObjectUrl(objecturl);
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskComplete(null, objecturl, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_TRANSCOMMAND);
            this.notifyResult(result);
        } catch (Exception e) {
            OADeamonTaskResult result = new OADeamonTaskResult().setTaskError(objecturl, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_TRANSCOMMAND);
            this.notifyResult(result);
        }
    }

    /**
     * Succeeds only when the status is successful and the body equals "OK" exactly. A body of
     * "OK\n" would throw with the body appended to the message. A failed status throws without any
     * body text.
     */
    public void postSaveData(String from, String workitemid, String savedata) throws Exception {
        String url = this.baseUrl + "/users/oa/saveData";
        String userid = this.getUserId();
        HashMap params = new HashMap();
        params.put("userid", userid);
        params.put("from", from);
        params.put("workitemid", workitemid);
        params.put("savexml", savedata);
        HttpResponse2 hr = HttpUtils.post3(url, params);
        if (hr.isSuccessful()) {
            String text = hr.getBody();
            if (!"OK".equals(text)) {
                throw new IllegalStateException("保存失败:" + text);
            }
        } else {
            throw new IllegalStateException("保存失败");
        }

    }

    /**
     * Same success rule as postSaveData, exact "OK". The branch and participants go as the
     * branchid and plist form fields.
     */
    public void postCommit(String from, String workitemid, String branchid, String participants) throws Exception {
        String url = this.baseUrl + "/users/oa/commitWorkItem";
        String userid = this.getUserId();
        HashMap params = new HashMap();
        params.put("userid", userid);
        params.put("from", from);
        params.put("workitemid", workitemid);
        params.put("branchid", branchid);
        params.put("plist", participants);
        HttpResponse2 hr = HttpUtils.post3(url, params);
        if (hr.isSuccessful()) {
            String text = hr.getBody();
            if (!"OK".equals(text)) {
                throw new IllegalStateException("提交失败:" + text);
            }
        } else {
            throw new IllegalStateException("提交失败");
        }

    }

    /**
     * The raw ids are copied into finals before encoding. The callbacks therefore echo the
     * caller's values, while the URL uses the encoded ones.
     */
    public void downloadFile(String from, String workitemid, String filename, String savename) throws Exception {
        final String itemId = workitemid;
        final String fileName = filename;
        final String saveName = savename;
        String userid = this.getUserId();
        // Only the work item id and file name are URL-encoded. The from value and user id go into
        // the path unchanged.
        workitemid = URLEncoder.encode(workitemid, "utf-8");
        filename = URLEncoder.encode(filename, "utf-8");
        final String url = this.baseUrl + "/users/" + userid + "/oa/" + from + "/getFile/" + workitemid + "/" + filename;
        DataStorage storage = DataStorage.getInstance(this.context, LocalDataMeta.Remind);
        // The attachment path is looked up with the encoded work item id and the raw save name. A
        // change to the encoding order would move where files are stored.
        String path = storage.getAttachmentPath(workitemid, savename);
        File f = new File(path);
        // The stored path is split into parent directory and file name, which is how the transfer
        // helper takes its target.
        HttpUtils.downloadAsyncWithSize(url, f.getParent(), f.getName(), 0L, new HttpUtils.TransferCallback() {
            @Override
            public void onSuccess(int resultcode, String content) {
                // saveName fills the slot that the detail loaders leave null, so the listener can
                // find the stored file. The second key is null here.
                OaTaskRunner.this.notifyResult(new OADeamonTaskResult().setTaskComplete(null, itemId, null, OADeamonTaskResult.TaskComplete, saveName, OADeamonTaskResult.TASK_GET_FILE));
            }

            @Override
            public void onFailure(int code, Call call, Exception e) {
                // A failure that arrives without an exception gets an IOException that carries the
                // code, so the error result always holds a cause.
                Throwable error = e != null ? e : new IOException("下载失败:" + code);
                OaTaskRunner.this.notifyResult(new OADeamonTaskResult().setTaskError(itemId, fileName, OADeamonTaskResult.TaskError, error, OADeamonTaskResult.TASK_GET_FILE));
            }

            @Override
            public void onProgress(int fileLength, long totalLength, int totalPercent) {
                // Bytes done are derived from the percentage. The int is widened to long before
                // the multiply, so there is no int overflow. For example, 40 percent of 2,000,000
                // gives 80,000,000 / 100 = 800,000. Progress results carry no item id.
                OaTaskRunner.this.notifyResult((new OADeamonTaskResult()).setTaskProgressing(totalPercent * totalLength / 100L, totalLength, OADeamonTaskResult.TaskProgressing));
            }
        });
    }

    /**
     * A view of 1 selects getWorkedItemDetails, and any other value selects getWorkItemDetails.
     * For example, view 1 and id "a b" give ".../oa/{from}/getWorkedItemDetails/a+b". Returns null
     * on a non-success status.
     */
    private ColumnFormBuilder fetchWorkItemDetail(String from, String workitemid, int view) throws Exception {
        String userid = this.getUserId();
        workitemid = URLEncoder.encode(workitemid, "utf-8");
        String extpath = "/getWorkItemDetails/";
        if (view == 1) {
            extpath = "/getWorkedItemDetails/";
        }

        String url = this.baseUrl + "/users/" + userid + "/oa/" + from + extpath + workitemid;
        HttpResponse2 hr = HttpUtils.get(url, null, false);
        if (hr.isSuccessful()) {
            // parseForm reads the whole body into a string and closes the stream before parsing.
            ColumnFormBuilder root = this.parseForm(hr.response.body().byteStream());
            return root;
        } else {
            return null;
        }
    }

    /**
     * Same URL shape as the detail request, with the getHistoryRecords segment. The reply is
     * parsed with the same form parser, so a returncode other than OK throws.
     */
    private ColumnFormBuilder fetchHistoryRecords(String from, String workitemid) throws Exception {
        String userid = this.getUserId();
        workitemid = URLEncoder.encode(workitemid, "utf-8");

        String url = this.baseUrl + "/users/" + userid + "/oa/" + from + "/getHistoryRecords/" + workitemid;
        HttpResponse2 hr = HttpUtils.get(url, null, false);
        if (hr.isSuccessful()) {
            ColumnFormBuilder root = this.parseForm(hr.response.body().byteStream());
            return root;
        } else {
            return null;
        }
    }

    /**
     * Both ids are encoded and joined as two path segments after getColumnDetail.
     */
    private ColumnFormBuilder fetchColumnDetail(String from, String workitemid, String columnid) throws Exception {
        String userid = this.getUserId();
        workitemid = URLEncoder.encode(workitemid, "utf-8");
        columnid = URLEncoder.encode(columnid, "utf-8");
        String url = this.baseUrl + "/users/" + userid + "/oa/" + from + "/getColumnDetail/" + workitemid + "/" + columnid;
        HttpResponse2 hr = HttpUtils.get(url, null, false);
        if (hr.isSuccessful()) {
            ColumnFormBuilder root = this.parseForm(hr.response.body().byteStream());
            return root;
        } else {
            return null;
        }
    }

    /**
     * The third value is whatever loadNextBranches received as view. It is encoded and appended
     * after the work item id.
     */
    private List<XmlNode> fetchNextBranches(String from, String workitemid, String branchid) throws Exception {
        String userid = this.getUserId();
        workitemid = URLEncoder.encode(workitemid, "utf-8");
        branchid = URLEncoder.encode(branchid, "utf-8");
        String url = this.baseUrl + "/users/" + userid + "/oa/" + from + "/getNextBranches/" + workitemid + "/" + branchid;
        HttpResponse2 hr = HttpUtils.get(url, null, false);
        if (hr.isSuccessful()) {
            List<XmlNode> result = this.parseBranches(hr.response.body().byteStream());
            return result;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the status is not successful. It also returns null when the reply has no
     * participants element.
     */
    private SyncConfig fetchParticipants(String from, String workitemid, String branchid) throws Exception {
        String userid = this.getUserId();
        workitemid = URLEncoder.encode(workitemid, "utf-8");
        branchid = URLEncoder.encode(branchid, "utf-8");
        String url = this.baseUrl + "/users/" + userid + "/oa/" + from + "/getParticipants/" + workitemid + "/" + branchid;
        HttpResponse2 hr = HttpUtils.get(url, null, false);
        if (hr.isSuccessful()) {
            SyncConfig result = this.parseParticipants(hr.response.body().byteStream());
            return result;
        } else {
            return null;
        }
    }

    /**
     * Builds one CMSData per JSON record from a form post. Each object is filled by reflection:
     * every declared field of CMSData is matched to an upper-cased JSON key and set through its
     * setter.
     */
    private List<CMSData> fetchCmsItems(String fid, int page, String criteria, String mincmsid) throws Exception {
        ArrayList result = new ArrayList();
        String url = this.baseUrl + "/commons/cms/queryCMSItem";
        String userid = this.getUserId();
        HashMap params = new HashMap();
        params.put("userid", userid);
        params.put("fid", fid);
        params.put("page", String.valueOf(page));
        params.put("criteria", criteria);
        params.put("mincmsid", "0");
        // A non-success status leaves the list empty rather than null.
        HttpResponse2 hr = HttpUtils.post2(url, params, false);
        if (hr.isSuccessful()) {
            InputStream input = hr.response.body().byteStream();
            ServerResponse response = new ServerResponse(input);

            // A null record is skipped. The first record with no keys or no TID ends the loop, and
            // any records after it are dropped.
            for (int i = 0; i < response.getDataCount(); ++i) {
                JSONObject data = response.getValueAt(i);
                if (data == null) {
                    continue;
                }

                if (data.names() == null || data.names().length() <= 0 || !data.has("TID")) {
                    break;
                }

                // getDeclaredFields covers only the fields CMSData declares itself, not inherited
                // ones. It is read again for each record.
                Field[] fields = CMSData.class.getDeclaredFields();
                CMSData item = new CMSData();
                // The raw JSON is kept, and the item is added to the list before its fields are
                // filled. A record whose setters all fail still appears, with only its data item
                // set.
                item.setDataItem(data.toString());
                result.add(item);

                // copy each upper-cased JSON value into the matching setter
                for (int idx = 0; idx < fields.length; ++idx) {
                    Field field = fields[idx];
                    String fieldName = field.getName();
                    String value = null;

                    try {
                        // Field "title" reads key "TITLE". A missing key throws, the exception is
                        // printed, and the null value makes the field be skipped.
                        value = data.getString(fieldName.toUpperCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (StringUtils.hasText(value)) {
                        // Field "title" becomes "setTitle". getMethod finds only a public setter
                        // whose parameter type is exactly the field type.
                        String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

                        try {
                            Method method = CMSData.class.getMethod(methodName, field.getType());
                            // Only a primitive int field is converted, with parseInt. Non-numeric
                            // text throws NumberFormatException, which the catch below prints.
                            // Every other field type gets the string as is.
                            if (field.getType() == Integer.TYPE) {
                                method.invoke(item, Integer.parseInt(value));
                            } else {
                                method.invoke(item, value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Searches documents with a GET whose query string is built from name-value pairs. pagesize,
     * starttime and endtime are always added with null values.
     */
    private List<Document> fetchDocuments(int type, String channelid, String page, String query) throws Exception {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("channelid", channelid));
        params.add(new BasicNameValuePair("pagesize", null));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("starttime", null));
        params.add(new BasicNameValuePair("endtime", null));
        params.add(new BasicNameValuePair("content", query));

        // No separator is added, so the server URL is used as a prefix exactly as AppConfig
        // returns it. The parameters are form-encoded as UTF-8.
        HttpResponse2 hr = HttpUtils.get(AppConfig.getServerUrl() + "ecmapp/tecmeai/search?" + URLEncodedUtils.format(params, "UTF-8"), null, false);
        if (hr.isSuccessful()) {
            List result = this.parseDocuments(hr.response.body().byteStream());
            return result;
        } else {
            // A failed status gives an empty list, so searchDocuments reports completion with no
            // documents.
            return new ArrayList();
        }
    }

    /**
     * Reads the whole body into a string and closes the stream. It then collects one Document per
     * paper element, copying the text of its paperid, channelid, title, time and url children.
     */
    private List<Document> parseDocuments(InputStream input) {
        List result = null;

        try {
            Document document = null;
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

            String content = IOUtils.toString(input);
            parser.setInput(new StringReader(content));
            IOUtils.closeQuietly(input);
            // The event numbers below are XmlPullParser constants: 0 is START_DOCUMENT, 2 is
            // START_TAG and 3 is END_TAG. The loop stops at END_DOCUMENT.
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                // A fresh parser reports START_DOCUMENT first, so the list exists before any paper
                // closes.
                case 0:
                    result = new ArrayList();
                    break;
                case 2:
                    String name = parser.getName();
                    if ("return-code".equals(name)) {
                        break;
                    }

                    if ("paperlist".equals(name)) {
                        break;
                    }

                    // The child fields are set on the paper opened last. A paperid or similar
                    // element outside a paper hits a null document and ends in the wrapping
                    // IllegalStateException.
                    if ("paper".equals(name)) {
                        document = new Document();
                    } else if ("paperid".equals(name)) {
                        // Moves onto the element's text. For an empty element the cursor lands on
                        // its end tag and getText gives null. The loop's own next() then skips
                        // that end tag.
                        parser.next();
                        document.setPageId(parser.getText());
                    } else if ("channelid".equals(name)) {
                        parser.next();
                        document.setChannelId(parser.getText());
                    } else if ("title".equals(name)) {
                        parser.next();
                        document.setTitl(parser.getText());
                    } else if ("time".equals(name)) {
                        parser.next();
                        document.setCrtm(parser.getText());
                    } else if ("url".equals(name)) {
                        parser.next();
                        document.setUrl(parser.getText());
                    }
                    break;
                case 3:
                    // Only a closing paper adds the document and clears it. The case then falls
                    // into default, which just breaks.
                    if (parser.getName().equals("paper")) {
                        result.add(document);
                        document = null;
                    }
                default:
                    break;
                }

                eventType = parser.next();
            }

            return result;
        } catch (Exception e) {
            // Parse, IO and null-pointer failures are all wrapped in one IllegalStateException
            // that keeps the cause.
            throw new IllegalStateException("解析出错", e);
        }
    }

    /**
     * Unlike the work item ids, the column is not URL-encoded before it is put into the path.
     */
    private AuthInfo fetchSignature(String column, String from) throws Exception {
        String userid = this.getUserId();

        String url = this.baseUrl + "/users/" + userid + "/oa/" + from + "/getSignature/" + column;
        HttpResponse2 hr = HttpUtils.get(url, null, false);
        if (hr.isSuccessful()) {
            AuthInfo result = this.parseSignature(hr.response.body().byteStream());
            return result;
        } else {
            return null;
        }
    }

    /**
     * Passes when the body contains "成功". A null body or a failed HTTP status throws nothing, so
     * changePassword then reports completion.
     */
    private void postChangePassword(String oldPassword, String newPassword) throws Exception {
        String url = AppConfig.getBaseUrl() + "remote/user/modifyUserPass";
        String userid = this.getUserId();
        HashMap params = new HashMap();
        params.put("userId", userid);
        params.put("password_old", oldPassword);
        params.put("password", newPassword);
        HttpResponse2 hr = HttpUtils.post3(url, params);
        if (hr.isSuccessful()) {
            String text = hr.getBody();
            if (text != null && !text.contains("成功")) {
                throw new IllegalStateException(text);
            }
        }

    }


    /**
     * Posts the info JSON to a path ending in the user's uid. The user is read before the login
     * check, so the session is refreshed twice.
     */
    private void postUserInfo(String jsonStr) throws Exception {

        User user = this.getCurrentUser();

        // fails when no user is logged in
        this.getUserId();
        String url = AppConfig.getBaseUrl() + "remote/user/updateAllInfo/" + user.getUid();
        HashMap params = new HashMap();
        params.put("info", jsonStr);
        // Success means a body containing "true". As in postChangePassword, a null body or a
        // failed status passes silently.
        HttpResponse2 hr = HttpUtils.post3(url, params);
        if (hr.isSuccessful()) {
            String text = hr.getBody();
            if (text != null && !text.contains("true")) {
                throw new IllegalStateException(text);
            }
        }

    }

    /**
     * The uid appears both as a path segment and as empCode, with the token in the query string.
     * There is no login check here. A null reply throws an exception with an empty message.
     */
    private String fetchUserInfo() throws Exception {
        String url = AppConfig.getBaseUrl() + "remote/user/info/";
        User user = this.getCurrentUser();
        String suffix = user.getUid() + "?empCode=" + user.getUid() + "&token=" + user.getUsertoken();
        String result = HttpUtils.postForString(url + suffix);
        if(result == null) {
            throw new Exception("");
        } else {
            return result;
        }
    }

    /**
     * Cancellation is checked only once, before the request, and a cancel during the request does
     * not stop it.
     */
    private String fetchMarketingList() throws Exception {
        if(this.isTaskCancelled()) {
            throw new IllegalStateException("任务取消");
        } else {
            String url = AppConfig.getBaseUrl() + "remote/readstatus/list/getMarkting/";
            User user = this.getCurrentUser();
            String suffix = user.getUid() + "?empCode=" + user.getUid() + "&token=" + user.getUsertoken();
            String result = HttpUtils.postForString(url + suffix);
            if(result == null) {
                throw new Exception("");
            } else {
                return result;
            }
        }
    }

    /**
     * The telephone is appended unencoded as a path segment. For example, uid "u1" and tel "555"
     * post to ".../updateDefaultTel/u1/555". A null reply passes, and any reply without "true"
     * throws with the reply as its message.
     */
    private void postDefaultTel(String tel) throws Exception {
        String url = AppConfig.getBaseUrl() + "remote/user/updateDefaultTel/";
        User user = this.getCurrentUser();
        String path = user.getUid() + "/" + tel;
        String result = HttpUtils.postForString(url + path);
        if(result != null && !result.contains("true")) {
            throw new IllegalStateException(result);
        }

    }

    private void postObjectUrl(String objecturl) throws Exception {
        this.refreshSession();
        String url = this.baseUrl + "/users/thirdapp/sendObjectUrl";
    }

    /**
     * The cancellation check throws straight to the caller instead of going through notifyResult,
     * unlike every other failure here. The cache key is the MD5 of the logo string. A hit loads
     * from LogoCache, and a miss fetches the logo and then saves it under that key.
     */
    public void loadBitmap(String logo) {
        if(this.isTaskCancelled()) {
            throw new IllegalStateException("任务取消");
        } else {
            try {
                String key = StringUtils.md5(logo);
                Bitmap bm = null;
                if(LogoCache.hasLogo(key)) {
                    bm = LogoCache.loadLogo(key);
                } else {
                    bm = LogoCache.fetchLogo(logo, key, this.context);
                    LogoCache.saveLogo(bm, key);
                }

                // The logo string is echoed as the key, so the listener can match the bitmap to
                // its request.
                OADeamonTaskResult result = (new OADeamonTaskResult()).setTaskComplete(bm, logo, OADeamonTaskResult.TaskComplete, OADeamonTaskResult.TASK_GET_PIC);
                this.notifyResult(result);
            } catch (Exception e) {
                OADeamonTaskResult result = (new OADeamonTaskResult()).setTaskError(logo, OADeamonTaskResult.TaskError, e, OADeamonTaskResult.TASK_GET_PIC);
                this.notifyResult(result);
            }

        }
    }

    /**
     * Refreshes the session and then requires a logged-in user. Without one it throws
     * IllegalStateException, which the public methods report as an error.
     */
    private String getUserId() throws Exception {
        this.refreshSession();
        User user = RememberedUserAgent.getInstance(this.context).getUser();
        if (!user.isLogged()) {
            throw new IllegalStateException("无用户登陆");
        } else {
            return user.getUid();
        }
    }

    /**
     * Same refresh as getUserId but without the login check. Callers use the uid and token from
     * whatever user is remembered.
     */
    private User getCurrentUser() throws Exception {
        this.refreshSession();
        User user = RememberedUserAgent.getInstance(this.context).getUser();
        return user;
    }

    /**
     * Returns an AuthInfo built from the last column element. Its note comes from the encode
     * attribute and its key from the element's text. With no column element the result is null.
     */
    private AuthInfo parseSignature(InputStream input) throws IOException {
        AuthInfo result = null;

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(IOUtils.toString(input)));
            IOUtils.closeQuietly(input);
            String name = null;
            int event = parser.getEventType();

            // Uses the raw constants: 1 is END_DOCUMENT, 2 is START_TAG, 3 is END_TAG and 4 is
            // TEXT.
            while (1 != event) {
                if (2 == parser.getEventType()) {
                    name = parser.getName();
                    if ("column".equals(name)) {
                        result = new AuthInfo();
                        result.setNote(parser.getAttributeValue(null, "encode"));
                    }
                } else {
                    if (3 == parser.getEventType()) {
                        // Clearing the name on every end tag keeps whitespace between tags from
                        // being taken as the key.
                        name = null;
                    } else if (4 == parser.getEventType()) {
                        String text = parser.getText();
                        if (name != null && "column".equals(name)) {
                            result.setKey(text);
                        }
                    }

                }

                // An IOException while advancing is replaced by a new one with a fixed message.
                // The original exception is not attached.
                try {
                    event = parser.next();
                } catch (IOException e) {
                    throw new IOException("xml解析出错");
                }

            }
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("xml解析出错", e);
        }

        return result;
    }

    /**
     * Each branches element becomes an XmlNode with its selection attribute as name and its name
     * attribute as text. Each branch inside adds an XmlAttribute to the children of the branches
     * element opened last.
     */
    private List<XmlNode> parseBranches(InputStream input) throws IOException {
        List<XmlNode> result = new ArrayList();

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            String content = IOUtils.toString(input);
            IOUtils.closeQuietly(input);
            parser.setInput(new StringReader(content));
            String name = null;
            List<XmlNode.XmlAttribute> children = null;
            XmlNode.XmlAttribute child = null;

            int event = parser.getEventType();

            while (1 != event) {
                if (2 == parser.getEventType()) {
                    name = parser.getName();
                    if ("branches".equals(name)) {
                        XmlNode node = new XmlNode();
                        node.setName(parser.getAttributeValue(null, "selection"));
                        node.setText(parser.getAttributeValue(null, "name"));
                        children = new ArrayList<>();
                        node.setChildren(children);
                        result.add(node);
                    } else if ("branch".equals(name)) {
                        child = new XmlNode.XmlAttribute();
                        children.add(child);
                    }
                } else {
                    if (3 == parser.getEventType()) {
                        name = null;
                    } else if (4 == parser.getEventType()) {
                        String text = parser.getText();
                        if (name != null) {
                            // A returncode other than "OK" aborts the parse with the server's text
                            // in the message.
                            if ("returncode".equals(name)) {
                                if (!"OK".equals(text)) {
                                    throw new IllegalStateException("获取数据失败:" + text);
                                }
                            } else if ("bid".equals(name)) {
                                child.setName(text);
                            } else if ("bname".equals(name)) {
                                child.setValue(text);
                            } else if ("ifend".equals(name)) {
                                child.setType(text);
                            }
                        }
                    }

                }

                try {
                    event = parser.next();
                } catch (IOException e) {
                    throw new IOException("xml解析出错");
                }

            }
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("xml解析出错", e);
        }

        return result;
    }

    /**
     * Keeps only the last participants element, because each one replaces result. Its selection
     * attribute becomes the label, and each participant inside becomes a SyncItem.
     */
    private SyncConfig parseParticipants(InputStream input) throws IOException {
        SyncConfig result = null;

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(IOUtils.toString(input)));
            IOUtils.closeQuietly(input);
            String name = null;
            SyncConfig.SyncItem node = null;
            List<SyncConfig.SyncItem> child = null;

            int event = parser.getEventType();

            while (1 != event) {
                if (2 == parser.getEventType()) {
                    name = parser.getName();
                    if ("participants".equals(name)) {
                        result = new SyncConfig();
                        result.setLabel(parser.getAttributeValue(null, "selection"));
                        child = new ArrayList<>();
                        result.setItems(child);
                    } else if ("participant".equals(name)) {
                        node = new SyncConfig.SyncItem();
                        child.add(node);
                    }
                } else {
                    if (3 == parser.getEventType()) {
                        name = null;
                    } else if (4 == parser.getEventType()) {
                        String text = parser.getText();
                        if (name != null) {
                            if ("returncode".equals(name)) {
                                if (!"OK".equals(text)) {
                                    throw new IllegalStateException("获取数据失败:" + text);
                                }
                            } else if ("type".equals(name)) {
                                node.setName(text);
                            } else if ("pid".equals(name)) {
                                node.setValue(text);
                            } else if ("pname".equals(name)) {
                                node.setType(text);
                            }
                        }
                    }

                }

                try {
                    event = parser.next();
                } catch (IOException e) {
                    throw new IOException("xml解析出错");
                }

            }
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("xml解析出错", e);
        }

        return result;
    }

    /**
     * Builds a ColumnFormBuilder tree. The root holds columns groups and function options, a group
     * holds column nodes, and a column holds element nodes. A node joins its parent list only at
     * its end tag, so a node that is never closed is never added.
     */
    private ColumnFormBuilder parseForm(InputStream input) throws IOException {
        ColumnFormBuilder result = null;

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            String content = IOUtils.toString(input);
            IOUtils.closeQuietly(input);
            parser.setInput(new StringReader(content));
            String name = null;
            // <columns> groups of the root and the current group
            List<ColumnFormBuilder.FormNode> cs = null;
            ColumnFormBuilder.FormNode fm = null;
            // <column> entries of the current group and the current column
            List<ColumnFormBuilder.FormNode> cns = null;
            ColumnFormBuilder.FormNode cn = null;
            // <element> entries of the current column and the current element
            List<ColumnFormBuilder.FormNode> es = null;
            ColumnFormBuilder.FormNode ce = null;
            // <function> entries of the root and the current function
            List<ColumnFormBuilder.FormNode> fs = null;
            ColumnFormBuilder.FormNode fe = null;

            int event = parser.getEventType();

            while (1 != event) {
                // The same seven attributes are read for every start tag, using the tag's own
                // namespace. Tags that create no node ignore them.
                if (2 == parser.getEventType()) {
                    name = parser.getName();
                    String namespace = parser.getNamespace();
                    String type = parser.getAttributeValue(namespace, "type");
                    String n = parser.getAttributeValue(namespace, "name");
                    String visible = parser.getAttributeValue(namespace, "visible");
                    String rw = parser.getAttributeValue(namespace, "rw");
                    String id = parser.getAttributeValue(namespace, "id");
                    String encode = parser.getAttributeValue(namespace, "encode");
                    String extend = parser.getAttributeValue(namespace, "extend");
                    // A second root element replaces the result and its lists, so only the last
                    // root survives.
                    if ("root".equals(name)) {
                        result = new ColumnFormBuilder();
                        cs = new ArrayList<>();
                        fs = new ArrayList<>();
                        result.setColumns(cs);
                        result.setOptions(fs);
                    } else if ("columns".equals(name)) {
                        fm = new ColumnFormBuilder.FormNode(n, id, type, visible, rw, encode, extend);
                        cns = new ArrayList<>();
                        fm.setChildren(cns);
                    } else if ("column".equals(name)) {
                        cn = new ColumnFormBuilder.FormNode(n, id, type, visible, rw, encode, extend);
                        es = new ArrayList<>();
                        cn.setChildren(es);
                    } else if ("element".equals(name)) {
                        ce = new ColumnFormBuilder.FormNode(n, id, type, visible, rw, encode, extend);
                    } else if ("function".equals(name)) {
                        // Only function types are lower-cased, so "Submit" becomes "submit".
                        // Column and element types keep their case.
                        if (type != null) {
                            type = type.toLowerCase();
                        }

                        fe = new ColumnFormBuilder.FormNode(n, id, type, visible, rw, encode, extend);
                    }
                } else {
                    String text;
                    // Adds the node opened last to the list opened last. An element that closes
                    // outside any column is added to the previous column's list.
                    if (3 == parser.getEventType()) {
                        String endName = parser.getName();
                        if ("columns".equals(endName)) {
                            cs.add(fm);
                        } else if ("column".equals(endName)) {
                            cns.add(cn);
                        } else if ("element".equals(endName)) {
                            es.add(ce);
                        } else if ("function".equals(endName)) {
                            fs.add(fe);
                        }
                        // With the name cleared, text after a closing child is ignored. For
                        // example, in <column>A<element/>B</column> only "A" becomes the column's
                        // text.
                        name = null;
                    } else if (4 == parser.getEventType()) {
                        text = parser.getText();
                        if (name != null) {
                            // A returncode other than "OK" stops the whole parse with the server's
                            // text in the message.
                            if ("returncode".equals(name)) {
                                if (!"OK".equals(text)) {
                                    throw new IllegalStateException("获取数据失败:" + text);
                                }
                            } else if ("columns".equals(name)) {
                                fm.setText(text);
                            } else if ("column".equals(name)) {
                                cn.setText(text);
                            } else if ("element".equals(name)) {
                                ce.setText(text);
                            } else if ("function".equals(name)) {
                                fe.setText(text);
                            } else if ("flowinstanceid".equals(name)) {
                                result.setFormId(text);
                            } else if ("step".equals(name)) {
                                result.setFormName(text);
                            }
                        }
                    }

                }

                // As in the other parsers, an IOException while advancing becomes a new
                // IOException with a fixed message.
                try {
                    event = parser.next();
                } catch (IOException e) {
                    throw new IOException("xml解析出错");
                }

            }
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("xml解析出错", e);
        }

        return result;
    }

    /**
     * The callback runs on the calling thread while the lock is held, so results are delivered one
     * at a time. For downloads it runs on whichever thread the transfer helper uses. A slow
     * callback also blocks setTask and isTaskCancelled.
     */
    protected void notifyResult(OADeamonTaskResult result) {
        synchronized (this) {
            if (this.callback != null) {
                this.callback.onResult(result);
            }

        }
    }

}
