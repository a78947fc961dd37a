package com.zaltavio.hbzy.app;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能与介绍的图片：发给用户的图片（remote/pushInfo/getSendPicture/用户），第一张交给 FunctionActivity 显示
 */
class HelpPicLoader {
    private final FunctionActivity activity;

    HelpPicLoader(FunctionActivity activity) {
        this.activity = activity;
    }

    /**
     * Fetches in the background and always ends in showUrl on the UI thread. The url is that of
     * the first picture, or "" when the list is missing or empty or the request fails.
     */
    void sendPicForHelp(String uid) {
        AsyncTasks.runInBackgroundThenUi(uid, new AsyncTasks.BackgroundTask<String, String>() {
            @Override
            public String runInBackground(String user) {
                try {
                    JSONArray pictures = new JSONObject(HttpUtils.postForString(
                            AppConfig.getBaseUrl() + "remote/pushInfo/getSendPicture/" + user)).optJSONArray("json");
                    // optString gives "" when the first entry has no url.
                    return pictures != null && pictures.length() > 0 ? pictures.getJSONObject(0).optString("url") : "";
                } catch (Exception e) {
                    return "";
                }
            }
        }, new AsyncTasks.UiCallback<String>() {
            @Override
            public void runOnUiThread(String url) {
                activity.showUrl(url);
            }
        });
    }
}
