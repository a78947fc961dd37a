package com.zaltavio.hbzy.home.config;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.home.config.beans.ScyxUnreadCounts;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * 市场营销的未读数（信息通报、营销公告），在后台从服务器取得
 */
public class UnreadCountLoader {

    private static final UnreadCountLoader instance = new UnreadCountLoader();

    public static UnreadCountLoader getInstance() {
        return instance;
    }

    /**
     * 取得当前用户的未读数，在界面线程交给 callback；失败时交给它 null
     */
    public void loadUnreadCounts(AsyncTasks.UiCallback<ScyxUnreadCounts> callback) {
        // The employee code is read on the calling thread, so the background request uses the user
        // current at the call.
        AsyncTasks.runInBackgroundThenUi(UserSession.getEmpCode(),
                new AsyncTasks.BackgroundTask<String, ScyxUnreadCounts>() {
                    @Override
                    public ScyxUnreadCounts runInBackground(String empCode) {
                        return fetchUnreadCounts(empCode);
                    }
                }, callback);
    }

    /**
     * 用户 empCode 的未读数；取不到时抛出异常
     */
    ScyxUnreadCounts fetchUnreadCounts(String empCode) {
        String url = AppConfig.getBaseUrl() + "remote/readstatus/count/getMarkting/" + empCode;
        HttpResponse2 response = HttpUtils.get(url, null);
        // Throws rather than returning null, so the caller sees a failed request as an error.
        if (!response.isSuccessful()) {
            throw new IllegalStateException("fetch unread counts failed: " + response);
        }
        ScyxUnreadCounts counts = GsonUtils.fromJson(response.getBody(), ScyxUnreadCounts.class);
        Timber.d("unread counts: " + counts);
        return counts;
    }

    /**
     * 按功能编码的未读数：信息通报 XXTB、营销公告 YXGG（及其市场营销新版 _SCYX_NEW）
     */
    public static Map<String, Integer> countsByFuncCode(ScyxUnreadCounts counts) {
        Map<String, Integer> map = new HashMap<>();
        // The old code and its _SCYX_NEW form share the same count.
        int xxtb = toCount(counts.getXxtbUnread());
        int yxgg = toCount(counts.getYxggUnread());
        map.put("XXTB", xxtb);
        map.put("XXTB_SCYX_NEW", xxtb);
        map.put("YXGG", yxgg);
        map.put("YXGG_SCYX_NEW", yxgg);
        return map;
    }

    private static int toCount(String value) {
        try {
            // Null, blank or non-numeric values count as 0; " 3" gives 3.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
