package com.zaltavio.hbzy.knowledge;

import android.content.Context;
import android.text.TextUtils;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeDetailService {

    private static KnowledgeDetailService instance;

    private KnowledgeDetailService() {}

    /**
     * Created on the first call and shared afterwards.
     */
    public static KnowledgeDetailService getInstance() {
        if (instance == null) {
            instance = new KnowledgeDetailService();
        }
        return instance;
    }

    public void openDetail(Context context, String documentId) {
        KnowledgeDetailsActivity.start(context, documentId);
    }

    /**
     * Resolved once when the class loads, so every request uses the base URL that was in effect
     * then.
     */
    private static final String DETAIL_URL = AppConfig.getBaseUrl() + "remote/marketing/HBZYSALE/getContent/QUERY";

    /**
     * Blocking network call, reached here only from loadDetail's background task. It returns null
     * without a request when documentId is empty or no user is logged in, and also when building
     * the parameters fails.
     */
    private KnowledgeDetail fetchDetail(Context context, String documentId) {
        if (TextUtils.isEmpty(documentId)) {
            return null;
        } else {
            String currentWorkNo = RememberedUserAgent.findLoggedUid(context);
            if (TextUtils.isEmpty(currentWorkNo)) {
                return null;
            } else {
                try {
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("work_no", currentWorkNo);
                    paramJson.put("docid", documentId);
                    String paramJsonStr = paramJson.toString();

                    // The server takes a single form field, jsonData, whose value is the JSON text
                    // holding work_no and docid.
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("jsonData", paramJsonStr);

                    String detailJson = HttpUtils.postForString(DETAIL_URL, postData);
                    return KnowledgeDetail.parseJson(detailJson);
                } catch (JSONException e) {
                    return null;
                }
            }
        }
    }

    /**
     * The documentId is passed in as the task input. The callback receives null when fetchDetail
     * gave nothing.
     */
    public void loadDetail(final Context context, String documentId, AsyncTasks.UiCallback<KnowledgeDetail> uiCallback) {
        AsyncTasks.runInBackgroundThenUi(documentId, new AsyncTasks.BackgroundTask<String, KnowledgeDetail>() {
            @Override
            public KnowledgeDetail runInBackground(String s) {
                return fetchDetail(context, s);
            }
        }, uiCallback);
    }

}
