/*
 * Runs incremental contacts syncs with the server. It fetches update data for the logged-in user
 * based on the locally stored contacts version, applies it through a ContactsUpdater, tells the
 * server it succeeded, and only then saves the new version. updateContacts checks the updating
 * flag, initialization, Wi-Fi and a 24-hour age limit before a run; fetch and apply happen on a
 * background thread, and the flag is cleared on the UI thread. The local version is kept in the
 * VersionEntry "contacts_version", where 0 means not initialised.
 */
package com.zaltavio.hbzy.contact;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.hbzy.SmartFront;
import com.zaltavio.hbzy.contact.db.ContactsInitializer;
import com.zaltavio.hbzy.version.VersionEntry;

import timber.log.Timber;

/**
 * 通讯录更新器。管理联系人的更新。
 *
 */
public class ContactsUpdateManager {
    private static ContactsUpdateManager instance;
    private static final String baseUrl = AppConfig.getServerUrl();
    // 增量更新联系人
    private static final String updateUrlFormat = baseUrl+
            "contacts/updateContactsnew.action?tableType=SynContactList&versionId=%s&uc=%s";
    private static final String statusUrlFormat = baseUrl+
            "contacts/updateContacts.action?tableType=SynContactListStatus&status=ok&versionId=%d&uc=%s";
    /**
     * Read and written only through the synchronized isUpdating and setUpdating, so the background
     * and UI threads see the same value.
     */
    private boolean updating = false;
    private final Application app = SmartFront.instance;
    private ContactsUpdater contactsUpdater;

    public static ContactsUpdateManager getInstance() {
        if (instance == null) {
            instance = new ContactsUpdateManager();
        }
        return instance;
    }

    private ContactsUpdateManager() {
        contactsUpdater = new ContactsLocalUpdater(app);
    }

    //生成更新数据的URL
    private String buildUpdateUrl(String userCode, String currentVersion) {
        return String.format(updateUrlFormat, currentVersion, userCode);
    }

    private String buildStatusUrl(final String userCode,final int version) {
        return String.format(statusUrlFormat, version, userCode);
    }
    /**
     * 在后台执行更新获取/更新联系人数据。
     */
    private ContactsUpdateData fetchUpdateData(String userCode) {
        // The local version is sent as a string, for example "0" when no version is stored.
        String url = buildUpdateUrl(userCode, "" + getLocalVersion());
        String respString = HttpUtils.postForString(url);
        return ContactsUpdateData.parseJson(respString);
    }


    /**
     * Performs a full update fetch only to read its version; returns 0 when no user is logged in
     * or the response parses to null.
     */
    private int fetchServerVersion() {
        final String userCode = RememberedUserAgent.getLoggedUid();
        if (!TextUtils.isEmpty(userCode)) {
            ContactsUpdateData updateData = fetchUpdateData(userCode);
            return updateData != null ? updateData.getVersion() : 0;
        }
        return 0;
    }

    /**
     * 更新本地的版本
     */
    public void refreshLocalVersion(){
        AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object input) {
                return doRefresh((Integer) input);
            }
            // The task input is ignored. Only a positive server version is saved, so a failed
            // fetch leaves the stored version as it was.
            public Object doRefresh(Integer ignored){
                int sverison = fetchServerVersion();
                if (sverison <= 0) {
                    return null;
                }
                saveLocalVersion(sverison);
                Timber.d("local contacts version has been updated to " + sverison);
                return null;
            }
        });
    }

    /**
     * 得到本地版本。
     */
    public int getLocalVersion() {
        VersionEntry versionEntry = VersionEntry.get("contacts_version");
        // A missing entry counts as version 0, which isInitialized and updateContacts treat as not
        // initialised.
        return versionEntry != null ? versionEntry.version : 0;
    }

    public boolean isInitialized() {
        return getLocalVersion() > 0;
    }

    /**
     * 检查并更新联系人
     *
     * @param context
     * @param fromUi  来自于用户的操作
     */
    public void updateContacts(final Context context, boolean fromUi) {
        updateContacts(context, fromUi, null);
    }

    /** 每隔多久增量更新一次通讯录 */
    private static final long UPDATE_INTERVAL = 30 * 60 * 1000L;
    private io.reactivex.disposables.Disposable scheduledUpdate;

    /**
     * 通讯录初始化完毕后布置定时更新：此后每隔 UPDATE_INTERVAL 增量更新一次
     *
     * @param initialized 通讯录是否已初始化
     */
    public void scheduleUpdate(boolean initialized) {
        // The stored Disposable keeps repeated calls from scheduling more than once; nothing is
        // scheduled while contacts are uninitialised.
        if (initialized && scheduledUpdate == null) {
            // Calls updateContacts with fromUi false, so that run still needs Wi-Fi and a version
            // entry older than 24 hours.
            scheduledUpdate = AsyncTasks.runOnUiThreadAfterDelay(UPDATE_INTERVAL, tick -> updateContacts(app, false));
        }
    }

    /**
     * 检查并更新联系人
     *
     * @param context
     * @param fromUi       来自于用户的操作
     * @param doneCallback
     */
    public void updateContacts(final Context context, boolean fromUi, final AsyncTasks.DoneCallback doneCallback) {
        // Every early return below reports code 1 to doneCallback, meaning no update ran; code 0
        // is reported only after a background run finishes.
        if (context == null || contactsUpdater == null) {
            return;
        }
        if (isUpdating()) {
            logUpdate("updateContacts: updating in progress already.");
            if (doneCallback != null) {
                doneCallback.onDone(false, 1, null);// 通讯录正在更新中
            }
            return;
        }
        if (getLocalVersion() <= 0) {// 通讯录未初始化，请到通讯录界面去初始化。
            Timber.d("contacts not initialed....");
            if (doneCallback != null) {
                doneCallback.onDone(false, 1, null);
            }
            return;
        }
        // Only runs started by the user may use a connection other than Wi-Fi.
        if (!fromUi && !HttpUtil.isWifiConnected(context)) {
            if (doneCallback != null) {
                doneCallback.onDone(false, 1, null);
            }
            return;
        }

        final VersionEntry versionEntry = VersionEntry.get("contacts_version");
        // 86400000 ms is 24 hours; automatic runs skip the update until the stored version entry
        // is older than that, while runs from the UI ignore the age.
        if (!fromUi && versionEntry != null && !versionEntry.isExpired(86400000L)) {
            if (doneCallback != null) {
                doneCallback.onDone(false, 1, null);
            }
            return;
        }

        // 获取登录用户的usercode
        final String userCode = RememberedUserAgent.findLoggedUid(context);

        if (!isUpdating()) {
            // Set before the task starts and cleared only in onResult on the UI thread, so
            // updateContacts calls made in between get code 1.
            setUpdating(true);
            // 后台线程比较版本及更新。
            AsyncTasks.runInBackgroundThenUi(userCode, new AsyncTasks.BackgroundTask() {
                @Override
                public Object runInBackground(Object input) {
                    return runUpdate((String) input);
                }

                public Boolean runUpdate(String uc) {
                    ContactsUpdateData updateData = fetchUpdateData(uc);
                    return doUpdate(uc, updateData);
                }
            }, new AsyncTasks.UiCallback() {
                @Override
                public void runOnUiThread(Object input) {
                    onResult((Boolean) input);
                }

                // 在UI线程中接收后台任务的返回值
                public void onResult(Boolean result) {
                    setUpdating(false);

                    if (doneCallback != null) {
                        // A null result counts as failure; code 0 tells the callback that the
                        // update ran.
                        boolean success = result != null && result;
                        doneCallback.onDone(success, 0, null);
                    }
                }
            });
        } else {
            if (doneCallback != null) {
                doneCallback.onDone(false, 1, null);// 通讯录正在更新中
            }
        }

    }

    /**
     * 执行更新。要在后台线程中调用。
     *
     * @param updateData
     */
    private boolean doUpdate(String userCode, ContactsUpdateData updateData) {
        if (updateData == null||userCode==null) {
            return false;
        }
        // A full reinitialisation clears all contact data and starts an async refetch, then
        // returns true without saving a version here.
        if(updateData.needInitializeContactsTotally())
        {
            logUpdate("prepare initialize contacts.");
            //重新初始化
            ContactsInitializer.INSTANCE.removeAllContactData();
            ContactsInitializer.INSTANCE.fetchContactsAsync();
            return true;
        }

        logUpdate("doUpdate: updating contacts...");
        if (this.contactsUpdater == null) {
            return false;
        }
        // No changes means no local write, no server notification and no version save.
        if(!updateData.hasUpdate())
        {
            logUpdate("doUpdate: no update");
            return false;
        }
        // 第一步：将数据更新到数据库中。
        if (contactsUpdater.onUpdate(updateData)) {
            logUpdate("doUpdate: local update success.");
            // 更新成功后通知服务器
            if (notifyServerUpdateSuccess(userCode, getLocalVersion())) {// 保存通讯录最新版本号
                saveLocalVersion(updateData.getVersion());
                logUpdate("doUpdate: successful. new version is." + updateData.getVersion());
                return true;
            } else {
                logUpdate("doUpdate: notifyServerUpdateSuccess failed");
            }
        } else {
            logUpdate("doUpdate: contactsUpdater.onUpdate failed");
        }
        return false;
    }

    /**
     * 更新完成，通知接口。
     *
     * @return 是否通知成功。
     */
    private boolean notifyServerUpdateSuccess(final String userCode, final int localVersion) {
        String url = buildStatusUrl(userCode,localVersion);
        String respString = HttpUtils.postForString(url);
        // Success is any non-null response containing both "isReturnOk" and "true" as substrings;
        // the JSON is not parsed.
        return respString!=null && respString.contains("isReturnOk") && respString.contains("true");
    }

    /**
     * 保存最新的通讯录版本。
     *
     * @param version 版本
     */
    public void saveLocalVersion(int version) {
        // Creates the "contacts_version" entry on first use, then sets the version and saves it
        // either way.
        VersionEntry versionEntry = VersionEntry.get("contacts_version");
        if (versionEntry == null) {
            versionEntry = new VersionEntry("contacts_version", version);
        }
        versionEntry.version = version;
        versionEntry.save();
    }

    private synchronized void setUpdating(boolean updating) {
        this.updating = updating;
    }

    private synchronized boolean isUpdating() {
        return updating;
    }
    //notes:不得更改此接口，因为ContactsLocalUpdater会依赖
    /**
     * 通讯录更新器接口
     *
     */
    public interface ContactsUpdater {
        /**
         * Returns true when the whole update was stored; doUpdate notifies the server and saves
         * the version only on true.
         */
        boolean onUpdate(ContactsUpdateData contactsUpdateData);
    }

    private void logUpdate(String msg) {
        {
            AppConfig.isDebug();
        }
    }
}
