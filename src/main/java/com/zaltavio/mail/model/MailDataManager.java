/*
 * Coordinates mail operations between the server REST calls in MailRestApi and the local Realm
 * database. Most public methods run the network call on a background thread via
 * AsyncTasks.runInBackgroundThenUi, write the outcome into Realm, then report success to a
 * DoneCallback on the UI thread. Listing responses flow through the applyMoreMails overloads into
 * upsertEmails and deleteFromDatabase. Deletes and moves change local rows only after the server
 * succeeds, while read flags change first and are rolled back on failure. Sending mail and saving
 * drafts use HttpUtils transfer callbacks and afterwards delete the draft or refresh the drafts
 * folder.
 */
package com.zaltavio.mail.model;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.zaltavio.base.database.RealmManager;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.mail.model.apis.GetMailDetail;
import com.zaltavio.mail.model.apis.GetMailList;
import com.zaltavio.mail.model.apis.GetMoreMails;
import com.zaltavio.mail.model.apis.QueryMailId;
import com.zaltavio.mail.model.apis.SaveMailToDraft;
import com.zaltavio.mail.model.apis.SyncSpecifiedMails;
import com.zaltavio.mail.model.db.MailAttachment;
import com.zaltavio.mail.model.db.MailDatabase;
import com.zaltavio.mail.model.db.RealmEmail;
import com.zaltavio.mail.model.db.RealmEmailHelper;

import io.realm.Realm;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * 邮件数据管理器
 */
public class MailDataManager {

    /**
     * Lazily created single shared instance, guarded by the synchronized getInstance.
     */
    private static MailDataManager instance;

    private MailDataManager() {

    }

    public static final synchronized MailDataManager getInstance() {
        if (null == instance) instance = new MailDataManager();
        return instance;
    }

    /**
     * Makes synchronous server calls, so it must run off the UI thread. The local copy of draftId
     * is removed only when the server delete returned true. The drafts list is then requested with
     * a count of 2, and its items are upserted without new-mail counting.
     */
    private void refreshDraftBox(final String draftId) {
        if (!TextUtils.isEmpty(draftId) && MailRestApi.deleteMail(Mailbox.DRAFTS, draftId))
            RealmEmailHelper.INSTANCE.deleteEmail(Mailbox.DRAFTS, draftId);

        GetMailList.Response responseJson = MailRestApi.getMailList(Mailbox.DRAFTS, 2);
        if (responseJson.isSuccessful()) {
            List<GetMailList.Response.EmailListItem> items = responseJson.getEmails();
            upsertListItems(Mailbox.DRAFTS, items);
            Timber.d("refresh local draft box success?" + responseJson.isSuccessful());
        } else {
            Timber.d("refresh local draft box failed." + responseJson.getJsonContent());
        }
    }


    /**
     * Asks the server for the inbox mail id that matches searchId, then refreshes requestCount
     * inbox items locally. The callback reports success only for a non-empty id and passes the id
     * as its third argument; a null response gives false and null.
     */
    public void queryMailId(final String searchId, final int requestCount, final AsyncTasks.DoneCallback callback) {
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, String>() {
            @Override
            public String runInBackground(Integer parameter) {
                QueryMailId.Response response = MailRestApi.queryMailId(Mailbox.INBOX, searchId);

                GetMailList.Response mailListResponse = MailRestApi.getMailList(Mailbox.INBOX, requestCount);
                if (mailListResponse.isSuccessful())
                    applyMoreMails(Mailbox.INBOX, mailListResponse);
                else
                    DebugLog.logDebug("MailDataManager", "getMailList: failed");
                Timber.d("" + response);
                return response != null ? response.getMailId() : null;
            }
        }, new AsyncTasks.UiCallback<String>() {
            @Override
            public void runOnUiThread(String parameter) {
                if (callback != null) callback.onDone(!TextUtils.isEmpty(parameter), 0, parameter);
            }
        });
    }

    /**
     * Stores the fetched items through the GetMailList overload of applyMoreMails, which also
     * writes newMailCount into the response before the callback receives it. A successful response
     * with no emails leaves the database untouched.
     */
    public void getMailList(final Mailbox mailbox, final int requestCount, final AsyncTasks.DoneCallback callback) {
        Timber.d("getMailList mailbox:" + mailbox.getFolderId() + "  requestCount:" + requestCount);
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, GetMailList.Response>() {
            @Override
            public GetMailList.Response runInBackground(Integer parameter) {
                GetMailList.Response responseJson = MailRestApi.getMailList(mailbox, requestCount);
                if (responseJson.isSuccessful()) {
                    if (responseJson.hasEmails()) applyMoreMails(mailbox, responseJson);
                } else {
                    DebugLog.logDebug("MailDataManager", "getMailList: failed");
                }
                return responseJson;
            }
        }, new AsyncTasks.UiCallback<GetMailList.Response>() {
            @Override
            public void runOnUiThread(GetMailList.Response parameter) {
                if (callback != null) callback.onDone(parameter != null && parameter.isSuccessful(), 0, parameter);
            }
        });
    }

    /**
     * 下拉刷新时调用
     */
    public void refreshMailList(final Mailbox mailbox, final int requestCount, final AsyncTasks.DoneCallback callback) {
        Timber.d("pullDownToRefreshMailList mailbox:" + mailbox.getFolderId() + "  requestCount:" + requestCount);
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, SyncSpecifiedMails.Response>() {
            @Override
            public SyncSpecifiedMails.Response runInBackground(Integer parameter) {
                // Each run opens its own Realm from MailDatabase, hands it to syncSpecifiedMails
                // and closes it after the result is applied.
                Realm realm = MailDatabase.getRealm();
                SyncSpecifiedMails.Response responseJson = MailRestApi.syncSpecifiedMails(realm, mailbox, requestCount);
                if (responseJson.isSuccessful()) applyMoreMails(mailbox, responseJson);
                else DebugLog.logDebug("MailDataManager", "pullDownRefreshMailList: failed " + responseJson);
                realm.close();
                return responseJson;
            }
        }, new AsyncTasks.UiCallback<SyncSpecifiedMails.Response>() {
            @Override
            public void runOnUiThread(SyncSpecifiedMails.Response parameter) {
                if (callback != null) callback.onDone(parameter != null && parameter.isSuccessful(), 0, parameter);
            }
        });
    }

    /**
     * 上拉加载更多时调用
     */
    public void loadMoreMails(final Mailbox mailbox, final int requestCount, final AsyncTasks.DoneCallback callback) {
        Timber.d("pullUpToGetMoreMails mailbox:" + mailbox.getFolderId() + "  requestCount:" + requestCount);
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, GetMoreMails.Response>() {
            @Override
            public GetMoreMails.Response runInBackground(Integer parameter) {
                // Same flow as refreshMailList but through getMoreMails, which also receives the
                // freshly opened Realm.
                Realm realm = MailDatabase.getRealm();
                GetMoreMails.Response responseJson = MailRestApi.getMoreMails(realm, mailbox, requestCount);
                if (responseJson.isSuccessful()) applyMoreMails(mailbox, responseJson);
                else DebugLog.logDebug("MailDataManager", "pullDownRefreshMailList: failed " + responseJson);
                realm.close();
                return responseJson;
            }
        }, new AsyncTasks.UiCallback<GetMoreMails.Response>() {
            @Override
            public void runOnUiThread(GetMoreMails.Response parameter) {
                if (callback != null) callback.onDone(parameter != null && parameter.isSuccessful(), 0, parameter);
            }
        });
    }

    /**
     * Applies a page result in two steps: mails in deleteList are removed first, then MessagList
     * is upserted, so an item listed in both is written back. Returns false only for null
     * arguments; null or empty lists are skipped.
     */
    private Boolean applyMoreMails(Mailbox mailbox, GetMoreMails.Response responseJson) {
        if (mailbox == null || responseJson == null) return false;
        if (responseJson.deleteList != null && !responseJson.deleteList.isEmpty())
            deleteFromDatabase(mailbox, responseJson.deleteList);
        if (responseJson.MessagList != null && !responseJson.MessagList.isEmpty())
            upsertListItemsPage(mailbox, responseJson.MessagList);
        DebugLog.logDebug("MailDataManager", "onSyncSpecifiedMailsSuccess: has update ? " + responseJson.hasUpdate());
        return true;
    }

    /**
     * Same two steps as the GetMoreMails overload, applied to the pull-down sync response.
     */
    private Boolean applyMoreMails(Mailbox mailbox, SyncSpecifiedMails.Response responseJson) {
        if (mailbox == null || responseJson == null) return false;
        if (responseJson.deleteList != null && !responseJson.deleteList.isEmpty())
            deleteFromDatabase(mailbox, responseJson.deleteList);
        if (responseJson.MessagList != null && !responseJson.MessagList.isEmpty())
            upsertListItemsPage(mailbox, responseJson.MessagList);
        DebugLog.logDebug("MailDataManager", "onSyncSpecifiedMailsSuccess: has update ? " + responseJson.hasUpdate());
        return true;
    }


    //仅删除指定标记已删除的邮件
    private void deleteFromDatabase(final Mailbox mailbox, final List<SyncSpecifiedMails.Response.EmailSummary> deleteList) {
        // Runs in its own transaction on a Realm from MailDatabase.getRealm(); deletes are limited
        // to the given mailbox and matched by emailIndex.
        RealmManager.executeTransaction(MailDatabase.getRealm(), new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                List<String> emailIndexList = extractEmailIndexes(deleteList);
                RealmEmailHelper.INSTANCE.deleteEmails(realm, mailbox, emailIndexList);
                if (emailIndexList != null)
                    DebugLog.logDebug("MailDataManager", "deleteFromDatabase: count=" + emailIndexList.size());
            }
        });
    }

    /**
     * Collects each summary's emailIndex in order. deleteList must not be null; both callers check
     * it is non-null and non-empty first.
     */
    private List<String> extractEmailIndexes(List<SyncSpecifiedMails.Response.EmailSummary> deleteList) {
        List<String> emailIndexList = new ArrayList<>(deleteList.size());
        for (SyncSpecifiedMails.Response.EmailSummary summary : deleteList) {
            emailIndexList.add(summary.emailIndex);
        }
        return emailIndexList;
    }

    //获取邮件内容
    public void getMailDetail(final Mailbox mailbox, final String mailId, final AsyncTasks.DoneCallback callback) {
        // Produces true only when the detail request succeeded and saveMailDetail accepted it; the
        // callback gets no payload.
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, Boolean>() {
            @Override
            public Boolean runInBackground(Integer parameter) {
                GetMailDetail.Response mailDetail = MailRestApi.getMailDetail(mailbox, mailId);
                if (mailDetail.isSuccessful()) {
                    // Attachments are fetched before the detail is saved; downloadAttachments does
                    // nothing for any mailbox other than drafts.
                    downloadAttachments(mailDetail, mailbox);
                    return saveMailDetail(mailbox, mailDetail);
                } else {
                    DebugLog.logDebug("MailDataManager", "getMailDetail: failed. mailId:" + mailId);
                    return false;
                }
            }
        }, new AsyncTasks.UiCallback<Boolean>() {
            @Override
            public void runOnUiThread(Boolean parameter) {
                if (callback != null) callback.onDone(parameter != null && parameter, 0, null);
            }
        });
    }

    //下载邮件附件
    private void downloadAttachments(GetMailDetail.Response mailDetail, final Mailbox mailbox) {
        // download attachments only for drafts
        if (Mailbox.DRAFTS.equals(mailbox) && mailDetail.hasAttachments()) {
            // Entries named exactly CONTENT are skipped. Any other name becomes a MailAttachment,
            // whose download starts only when no file exists at its url. It runs with a null
            // callback, so failures are not reported here.
            for (final String attachment : mailDetail.getAttachments()) {
                if (!"CONTENT".equals(attachment)) {
                    MailAttachment mailAttachment = new MailAttachment(mailbox, mailDetail.getMailId(), attachment);
                    Timber.d("path:" + mailAttachment.getUrl());
                    if (!FileUtils.isFileExists(mailAttachment.getUrl())) {
                        mailAttachment.download(null);
                    }
                }
            }
        }
    }

    /**
     * Returns true once the update is handed to queryThenUpdateEmail, which looks the email up by
     * mail id and calls saveEmailDetail with the Realm and the found email or null.
     */
    private boolean saveMailDetail(final Mailbox mailbox, final GetMailDetail.Response mailDetail) {
        if (mailbox == null || mailDetail == null) return false;
        RealmEmailHelper.INSTANCE.queryThenUpdateEmail(mailDetail.getMailId(), (realm, email) -> saveEmailDetail(mailbox, mailDetail, realm, email));
        return true;
    }

    /**
     * updateEmailValues receives either the stored email or null; only in the null case is the
     * returned object inserted with copyToRealm.
     */
    private static void saveEmailDetail(final Mailbox mailbox, final GetMailDetail.Response mailDetail, Realm realm, RealmEmail email) {
        RealmEmail updatedEmail = EmailHelper.INSTANCE.updateEmailValues(mailbox, email, mailDetail);
        if (AppConfig.isDebug()) Timber.d(updatedEmail.toString());
        // 已存在更新，不存在添加
        if (email == null) realm.copyToRealm(updatedEmail);
    }

    /**
     * The listing path that counts new mails, because it is the only caller that passes a response
     * to upsertEmails.
     */
    private boolean applyMoreMails(Mailbox mailbox, GetMailList.Response responseJson){
        return upsertEmails(mailbox, responseJson, responseJson.getEmails());
    }

    /**
     * Both list helpers pass a null response, so no new-mail count is computed for the drafts
     * refresh or for sync and page results.
     */
    private boolean upsertListItems(Mailbox mailbox, List<GetMailList.Response.EmailListItem> list){
        return upsertEmails(mailbox, null, list);
    }

    private boolean upsertListItemsPage(Mailbox mailbox, List<GetMailList.Response.EmailListItem> list){
        return upsertEmails(mailbox, null, list);
    }

    /**
     * Items that EmailHelper converts to null are dropped, and an empty result returns false
     * without opening a transaction. Otherwise every email is written with copyToRealmOrUpdate in
     * one transaction, so rows with the same primary key are replaced rather than duplicated.
     */
    private boolean upsertEmails(Mailbox mailbox, GetMailList.Response responseJson, List<GetMailList.Response.EmailListItem> list) {
        final List<RealmEmail> emails = convertToRealmEmails(mailbox, list);
        if (AppConfig.isDebug()) {
            verifyEmails(emails);
        }
        if (emails.isEmpty()) return false;
        RealmManager.executeTransaction(MailDatabase.getRealm(), new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Counting happens before the upsert loop in the same transaction, so the lookup
                // sees the database as it was before this batch.
                if (responseJson != null)
                    countNewMails(realm, emails, responseJson);
                int count = 0;
                for (RealmEmail email : emails) {
                    realm.copyToRealmOrUpdate(email);
                    count++;
                }
                DebugLog.logDebug("MailDataManager", "upsertToDatabase: count:" + count);
            }
        });
        return true;
    }

    /**
     * Writes the count into the response object itself; for example, 2 ids returned by
     * getNewMailIds out of 5 fetched gives newMailCount 2, and a null result gives 0.
     */
    private void countNewMails(Realm realm, List<RealmEmail> list, GetMailList.Response responseJson) {
        List<String> mailIds = new ArrayList<>(list.size());
        for (RealmEmail email : list) {
            mailIds.add(email.getMailId());
        }

        List<String> newMailIds = RealmEmailHelper.INSTANCE.getNewMailIds(realm, mailIds);
        responseJson.newMailCount = (null == newMailIds) ? 0 : newMailIds.size();
    }

    /**
     * The list must not be null, since its size is read to size the result.
     */
    private List<RealmEmail> convertToRealmEmails(Mailbox mailbox, List<GetMailList.Response.EmailListItem> list) {
        List<RealmEmail> realmEmails = new ArrayList<>(list.size());
        for (GetMailList.Response.EmailListItem item : list) {
            RealmEmail realmEmail = EmailHelper.INSTANCE.convertToRealmEmail(mailbox, item);
            if (realmEmail != null) realmEmails.add(realmEmail);
        }
        return realmEmails;
    }

    public static void verifyEmails(List<RealmEmail> realmEmails) {
        if (realmEmails != null) {
            for (RealmEmail email : realmEmails) {
            }
        }
    }

    /**
     * 邮件移入垃圾邮箱
     *
     * @param mailbox 源邮箱
     */
    public void moveMailsToTrash(final Mailbox mailbox, final List<String> uids, final AsyncTasks.DoneCallback callback) {
        // The server move comes first; the uids are deleted locally from the source mailbox only
        // when the move reports success, so a failed move leaves the local list unchanged.
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, Boolean>() {
            @Override
            public Boolean runInBackground(Integer parameter) {
                boolean result = MailRestApi.moveMailToTrash(mailbox, uids);
                if (result)
                    RealmEmailHelper.INSTANCE.deleteEmails(mailbox, uids);
                Timber.d("moveMailToTrash success ? " + result);
                return result;
            }
        }, new AsyncTasks.UiCallback<Boolean>() {
            @Override
            public void runOnUiThread(Boolean parameter) {
                if (callback != null) callback.onDone(parameter != null && parameter, 0, null);
            }
        });
    }

    /**
     * 删除邮件
     */
    public void deleteEmail(RealmEmail email, final AsyncTasks.DoneCallback callback) {
        // A null email is ignored and the callback is never called; otherwise the mailbox is
        // resolved from the id stored on the email.
        if (email != null)
            deleteMail(Mailbox.fromId(email.getMailbox()), email.getMailId(), callback);
    }

    /**
     * 删除邮件
     */
    public void deleteMail(Mailbox mailbox, String mailId, final AsyncTasks.DoneCallback callback) {
        // Wraps the single id in a fixed-size list and delegates to the batch delete.
        deleteMails(mailbox, Arrays.asList(mailId), callback);
    }

    //批量删除邮件
    public void deleteMails(final Mailbox mailbox, final List<String> mailIds, final AsyncTasks.DoneCallback callback) {
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, Boolean>() {
            @Override
            public Boolean runInBackground(Integer parameter) {
                boolean result = MailRestApi.deleteMails(mailbox, mailIds);
                if (result) {
                    // Local rows go only after a successful server delete.
                    RealmEmailHelper.INSTANCE.deleteEmails(mailbox, mailIds);
                }
                DebugLog.logDebug("MailDataManager", "deleteEmail success? " + result);
                return result;
            }
        }, new AsyncTasks.UiCallback<Boolean>() {
            @Override
            public void runOnUiThread(Boolean parameter) {
                if (callback != null) callback.onDone(parameter != null && parameter, 0, null);
            }
        });
    }

    //清空邮箱
    public void emptyMailBox(final Mailbox mailbox, final AsyncTasks.DoneCallback callback) {
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, Boolean>() {
            @Override
            public Boolean runInBackground(Integer parameter) {
                // Marks all mail in the mailbox read on the server and, after success, locally; no
                // mail is deleted here.
                boolean result = MailRestApi.markAllMailRead(mailbox);
                if (result) RealmEmailHelper.INSTANCE.markMailboxRead(mailbox);
                return result;
            }
        }, new AsyncTasks.UiCallback<Boolean>() {
            @Override
            public void runOnUiThread(Boolean parameter) {
                if (callback != null) callback.onDone((parameter != null) && parameter, 0, null);
            }
        });
    }

    //标记邮件以为已读、未读
    public void setMailFlag(final Mailbox mailbox, String mailId, boolean read) {
        // No callback is given, so the outcome is not reported to the caller.
        setMailsFlag(mailbox, Arrays.asList(mailId), read, null);
    }

    //标记多个邮件以为已读、未读
    public void setMailsFlag(final Mailbox mailbox, final List<String> mailIds, final boolean read, final AsyncTasks.DoneCallback callback) {
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, Boolean>() {
            @Override
            public Boolean runInBackground(Integer parameter) {
                // Local flags are updated before the server call. On failure they are set to
                // !read, so a failed attempt to mark mail read leaves all the given mails unread,
                // even those that were read before.
                RealmEmailHelper.INSTANCE.markMailReadStatus(mailbox, mailIds, read);
                boolean result = MailRestApi.markMailStatus(mailbox, mailIds, read);
                if (!result)
                    RealmEmailHelper.INSTANCE.markMailReadStatus(mailbox, mailIds, !read);
                return result;
            }
        }, new AsyncTasks.UiCallback<Boolean>() {
            @Override
            public void runOnUiThread(Boolean parameter) {
                if (callback != null) callback.onDone(parameter != null && parameter, 0, null);
            }
        });
    }

    public void saveDraft(final Context context, final EmailEntity entity, final String draftId) {
        // Returns at once for a null context or entity.
        if (context == null || entity == null) return;

        MailRestApi.saveMailToDraft(entity, new HttpUtils.TransferCallback() {
            @Override
            public void onSuccess(int i, String s) {
                SaveMailToDraft.Response response = SaveMailToDraft.Response.parseJson(s);
                // Only a parsed, successful response triggers refreshDraftBox, which runs as a
                // background task because it makes synchronous server calls.
                if (null != response && response.isSuccessful()) {
                    AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask() {
                        @Override
                        public Object runInBackground(Object o) {
                            refreshDraftBox(draftId);
                            return null;
                        }
                    });
                } else {
                    Timber.e("saveDraft " + s);
                }
            }

            @Override
            public void onFailure(int i, Call call, Exception e) {
                Timber.e("saveDraft onTransferError " + e.getLocalizedMessage());
            }

            @Override
            public void onProgress(int i, long l, int i1) {
                Timber.d("onTransferUpdate percent:" + i1);
            }
        });
    }

    //发送邮件
    public void sendMail(final Context context, final EmailEntity entity, final String draftId) {
        // Needs only a non-null entity; context is passed through to the notification helpers.
        if (entity == null) return;
        MailRestApi.sendMail(entity, new HttpUtils.TransferCallback() {
            @Override
            public void onSuccess(int i, String s) {
                DebugLog.logDebug("MailDataManager", "onTransferComplete: id");
                // Each transfer callback passes its first int as the notification id and the
                // subject as text. After success, the draft this mail came from is deleted when a
                // draftId was given.
                MailNotifications.showSendSuccessNotification(context, i, entity.getSubject());
                if (!TextUtils.isEmpty(draftId)) deleteDraft(draftId);
            }

            @Override
            public void onFailure(int i, Call call, Exception e) {
                DebugLog.logDebug("MailDataManager", "onTransferError: " + e.getLocalizedMessage());
                MailNotifications.showSendFailedNotification(context, i, entity.getSubject());
            }

            @Override
            public void onProgress(int i, long l, int i1) {
                DebugLog.logDebug("MailDataManager", "onTransferUpdate: percent:" + i1);
                MailNotifications.showSendingNotification(context, i, entity.getSubject(), i1);
            }
        });
    }


    private void deleteDraft(final String draftId) {
        AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object o) {
                // The local draft row is removed only after the server confirms the delete.
                if (MailRestApi.deleteMail(Mailbox.DRAFTS, draftId))
                    RealmEmailHelper.INSTANCE.deleteEmail(Mailbox.DRAFTS, draftId);
                return null;
            }
        });
    }
}
