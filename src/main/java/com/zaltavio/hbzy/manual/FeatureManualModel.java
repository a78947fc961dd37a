/*
 * Singleton model behind the feature manual. It posts to the server to learn whether an unread
 * manual exists, keeps the raw JSON reply in VersionEntry under FEATURES_MANUAL, and hands
 * download, checksum and unzip to ManualDataStore. The parsed reply is cached in queryResult,
 * which checkForNewFeatures refreshes. The other three operations reuse that cache and rebuild it
 * from the stored JSON when the field is null, so they act on the last reply received.
 */
package com.zaltavio.hbzy.manual;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.SmartFront;
import com.zaltavio.hbzy.version.VersionEntry;

public class FeatureManualModel implements ManualContract.ManualModel {

    private static final String BASE_URL = AppConfig.getBaseUrl();
    private static final String PIC_URL_TEMPLATE = BASE_URL + "remote/pushInfo/getPic/%s?empCode=%s&token=%s";
    private static final String STATUS_URL_TEMPLATE = BASE_URL + "remote/pushInfo/updateSPicUserReadAbleStatus/%s/%s?empCode=%s&token=%s";

    private final ManualDataSource dataStore = new ManualDataStore();
    private ManualData.QueryResult queryResult;
    private static FeatureManualModel INSTANCE;

    private FeatureManualModel() {}

    public static FeatureManualModel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FeatureManualModel();
        }
        return INSTANCE;
    }

    /**
     * 判断是否有新的功能使用说明, 并且本地是否有准备好的图片. 此函数会进行网络请求
     * 请在后台线程调用
     */
    @Override
    public boolean checkForNewFeatures() {

        // Each check replaces the cached reply with the newest one from the server.
        queryResult = fetchQueryResult();

        // Short-circuit order: images are downloaded and unpacked only when the server reports a
        // successful, unread manual, so true also means the images are on disk.
        return queryResult != null
                && queryResult.hasNewFeatures()
                && dataStore.prepare(queryResult);
    }

    /**
     * 获取功能使用说明图片
     * 请在后台线程调用
     */
    @Override
    public ManualData.ManualImages getImages() {
        return dataStore.buildImages(cachedQueryResult());
    }

    /**
     * 告诉服务器, 我们已经看过这个版本功能使用说明
     * 请在后台线程调用
     */
    @Override
    public boolean markAsRead() {
        // The status URL embeds the manual type from the cached or stored reply.
        String json = HttpUtils.postForString(buildStatusUrl());
        ManualData.UpdateReadStatusResult result =
                ManualData.UpdateReadStatusResult.parseJson(json);
        return result != null && result.isSuccessful();
    }

    /**
     * 下载功能使用说明图片
     * 请在后台线程中调用
     * @return 下载成果
     */
    @Override
    public boolean prepareImages() {
        return dataStore.prepare(cachedQueryResult());
    }

    /**
     * 获取功能使用说明的最新版本的下载地址, 是否需要下载, md5, 有哪些本地图片等信息
     * @return 服务器返回的信息
     */
    private ManualData.QueryResult fetchQueryResult() {
        String json = HttpUtils.postForString(buildQueryUrl());
        // The raw reply is stored before parsing, which is what lets cachedQueryResult rebuild the
        // cache later without a request.
        VersionEntry.put("FEATURES_MANUAL", json);
        DebugLog.logDebug("ManualModel",
                "checkIfHasNewFeatures: " + (queryResult == null
                        ? "failed. json is " + json
                        : queryResult.toString()));
        return ManualData.QueryResult.parseJson(json);
    }

    /**
     * 构造获取功能使用说明信息的地址
     * @return 请求地址
     */
    private String buildQueryUrl() {
        User user = RememberedUserAgent.getInstance(SmartFront.instance).getUser();
        if (user == null || !user.isLogged()) {
            return PIC_URL_TEMPLATE;
        }
        // Fills the template's three placeholders in order: the user id, the user id again as
        // empCode, and the token.
        return String.format(PIC_URL_TEMPLATE, user.getUid(), user.getUid(), user.getUsertoken());
    }

    private String buildStatusUrl() {
        ManualData.QueryResult result = cachedQueryResult();
        User user = RememberedUserAgent.getInstance(SmartFront.instance).getUser();
        if (result == null || user == null || !user.isLogged()) {
            return STATUS_URL_TEMPLATE;
        }
        return String.format(STATUS_URL_TEMPLATE,
                result.getType(),
                user.getUid(),
                user.getUid(),
                user.getUsertoken());
    }

    /**
     * 获取缓存的功能使用说明信息
     * @return 服务器返回的信息
     */
    private ManualData.QueryResult cachedQueryResult() {
        // Lazy reload: the stored JSON is parsed again only when nothing is cached, and no network
        // request is made here.
        if (queryResult == null) {
            queryResult = ManualData.QueryResult.parseJson(
                    VersionEntry.getValue("FEATURES_MANUAL"));
        }
        return queryResult;
    }
}
