/*
 * Wraps each mail server operation in a static call: a request object from the apis package
 * supplies the URL and form parameters, sendRequest posts them and returns the body, and the
 * matching Response.parseJson turns that body into a result. Sending, draft saving and attachment
 * download go through HttpUtils transfers instead, so they report only through the
 * TransferCallback. The detail, sync and load-more calls record the mailbox's latest update time
 * in EmailHelper whenever a body arrives. The sync and load-more calls also send the mail ids
 * already stored in Realm for that mailbox.
 */
package com.zaltavio.mail.model;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.mail.model.apis.DeleteMail;
import com.zaltavio.mail.model.apis.GetAttachment;
import com.zaltavio.mail.model.apis.GetMailDetail;
import com.zaltavio.mail.model.apis.GetMailList;
import com.zaltavio.mail.model.apis.GetMoreMails;
import com.zaltavio.mail.model.apis.MailApi;
import com.zaltavio.mail.model.apis.MarkAllMailRead;
import com.zaltavio.mail.model.apis.MarkMailStatus;
import com.zaltavio.mail.model.apis.MoveMailToTrash;
import com.zaltavio.mail.model.apis.QueryAllBox;
import com.zaltavio.mail.model.apis.QueryMailId;
import com.zaltavio.mail.model.apis.SaveMailToDraft;
import com.zaltavio.mail.model.apis.SendMail;
import com.zaltavio.mail.model.apis.SyncSpecifiedMails;
import com.zaltavio.mail.model.db.RealmEmailHelper;

import io.realm.Realm;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/** 直接调用邮箱的接口 */
public abstract class MailRestApi {

    private static final String TAG = "MailRestApi";

    /**
     * Posts the list request for count mails of the mailbox. Only a body that parses gives a
     * response flagged successful with the raw JSON attached. A missing body or a failed parse
     * gives a blank Response, whose isSuccessful and hasEmails are false because requestSuccess
     * keeps its default. Unlike the detail and sync calls, this one does not record the mailbox
     * update time.
     */
    public static GetMailList.Response getMailList(Mailbox mailbox, int count){
        String json = sendRequest(new GetMailList.Request(mailbox, count));
        if(json != null) {
            GetMailList.Response rsp = GetMailList.Response.parseJson(json);
            if(rsp != null){
                // GetMailList.Response bases isSuccessful on this flag, so without this call a
                // parsed list would still read as failed.
                rsp.markRequestSuccess(true);
                rsp.setJsonContent(json);
                return rsp;
            }
        }
        return new GetMailList.Response();
    }

    /**
     * Callers test isSuccessful, which for this response needs a non-empty emailIndex, so the
     * blank Response given when no body arrives reads as failed.
     */
    public static GetMailDetail.Response getMailDetail(Mailbox mailbox, String mailId){
        String json = sendRequest(new GetMailDetail.Request(mailbox, mailId));
        GetMailDetail.Response res;
        if(json != null){
            // The full body, mail content included, is logged only in debug builds.
            if(AppConfig.isDebug()){
                Timber.d("mail detail(mailId=:"+mailId+") -> "  +json);
            }
            // The update time is recorded next whenever a body arrived, even if this parse gave no
            // response.
            res = GetMailDetail.Response.parseJson(json);
            if(res != null)
                res.setJsonContent(json);
            //注意：保存更新时间
            EmailHelper.INSTANCE.setMailboxLatestUpdateTime(mailbox, System.currentTimeMillis());
        } else {
            res = new GetMailDetail.Response();
        }
        return res;
    }

    /**
     * Uploads the mail with its attachments, using attaList as the file part name. This method
     * returns nothing, so the outcome is seen only through callback.
     */
    public static void sendMail(EmailEntity mail, HttpUtils.TransferCallback callback){
        SendMail.Request request = new SendMail.Request(mail);

        // The request's toString shows the password parameter as ***, so this log line does not
        // print the mail token.
        DebugLog.logDebug(TAG, "sendMail: " + request);

        HttpUtils.uploadFiles(request.getUrl(), request.getParams(), "attaList", request.getAttachments(), callback);
    }

    /**
     * Same upload path as sendMail, but the file part name comes from the draft request's
     * getFileKey.
     */
    public static void saveMailToDraft(EmailEntity mail, HttpUtils.TransferCallback callback){
        SaveMailToDraft.Request rq = new SaveMailToDraft.Request(mail);

        if(AppConfig.isDebug()){
            Timber.d(rq.toString());
        }

        HttpUtils.uploadFiles(rq.getUrl(), rq.getParams(), rq.getFileKey(), rq.getAttachments(), callback);
    }

    /**
     * Writes the attachment under its own name into EmailHelper's attachment folder for that mail.
     * The request must pass isParamsValid and the name isPlainFileName before any transfer starts.
     * Otherwise callback, if given, gets onFailure with status 0 and a Params invalid exception;
     * with a null callback the call does nothing.
     */
    public static void downloadAttachment(Mailbox mailbox, String mailId, final String attachmentName, HttpUtils.TransferCallback callback){
        GetAttachment.Request rqt = new GetAttachment.Request(mailbox, mailId, attachmentName);
        // isParamsValid runs first because getParams, called inside this branch, dereferences the
        // mailbox.
        if(rqt.isParamsValid() && isPlainFileName(attachmentName)){
            HttpUtils.downloadAsyncWithHeaders(rqt.getUrl(), rqt.getParams(), null,
                    EmailHelper.INSTANCE.getAttachmentRootOfCurrentMail(mailId), attachmentName, 0L, callback);
        } else if(callback != null){
            callback.onFailure(0, null, new Exception("Params invalid"));
        }
    }

    /**
     * Accepts only a bare file name, so the download lands inside the mail's attachment folder.
     * Example: a/b.txt gives getName b.txt, which differs, so it is rejected; report.pdf passes.
     * The names . and .. are rejected explicitly because getName returns them unchanged.
     */
    private static boolean isPlainFileName(String name){
        return name != null && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Returns true only when a body arrives, parses, and its isSuccessful holds. When a body
     * arrives but the result is false, the request is logged with the password masked; a missing
     * body returns false after sendRequest's own log.
     */
    public static boolean moveMailToTrash(Mailbox mailbox, List<String> mailToDelete){
        MoveMailToTrash.Request rst = new MoveMailToTrash.Request(mailbox, mailToDelete);

        String json = sendRequest(rst);

        if(json != null) {
            MoveMailToTrash.Response rsp = MoveMailToTrash.Response.parseJson(json);
            boolean result = rsp != null && rsp.isSuccessful();
            if(!result){
                Timber.d(rst.toString());
            }
            return result;
        }

        return false;
    }


    /** 删除邮件 */
    public static boolean deleteMail(Mailbox mailbox, String mailId){
        // Wraps the single id in a one-element list so one batch path serves both methods.
        List<String> mails = Arrays.asList(mailId);
        return deleteMails(mailbox, mails);
    }

    /** 删除邮件 */
    public static boolean deleteMails(Mailbox mailbox, List<String> mailIds){
        DeleteMail.Request ds = new DeleteMail.Request(mailbox, mailIds);

        String json = sendRequest(ds);

        if(json != null) {
            DeleteMail.Response rsp = DeleteMail.Response.parseJson(json);
            // DeleteMail.Response accepts its result flag in any letter case, unlike the mark-read
            // responses.
            return rsp != null && rsp.isSuccessful();
        }

        return false;
    }

    /**
     * Sends every mail id Realm holds for this mailbox along with count. A body always updates the
     * mailbox time, parsed or not; a missing body gives a blank Response with no JSON attached.
     */
    public static SyncSpecifiedMails.Response syncSpecifiedMails(final Realm realm, final Mailbox mailbox, int count){
        SyncSpecifiedMails.Request rqt = new SyncSpecifiedMails.Request(mailbox, count);

        // The realm must be open on the calling thread, as Realm instances are confined to the
        // thread that opened them.
        List<String> existedMails = RealmEmailHelper.INSTANCE.getAllEmailIds(realm, mailbox);
        rqt.setMailIds(existedMails);

        String json = sendRequest(rqt);

        SyncSpecifiedMails.Response res;

        if(json != null) {
            res = SyncSpecifiedMails.Response.parseJson(json);
            if(res != null)
                res.setJsonContent(json);

            //注意：保存更新时间
            EmailHelper.INSTANCE.setMailboxLatestUpdateTime(mailbox, System.currentTimeMillis());
        }  else {
            res = new SyncSpecifiedMails.Response();
        }

        return res;
    }

    /**
     * Like syncSpecifiedMails, but the local ids are joined into one string with EmailHelper's
     * separator and sent as uidlist. It never returns null: a missing body and a body that fails
     * to parse both give a blank Response. The update time is recorded in both of the body cases.
     */
    public static GetMoreMails.Response getMoreMails(final Realm realm, Mailbox mailbox, int count){
        GetMoreMails.Request rq = new GetMoreMails.Request(mailbox, count);

        List<String> mailIds = RealmEmailHelper.INSTANCE.getAllEmailIds(realm, mailbox);

        rq.setEmailIdList(EmailHelper.INSTANCE.listToString(mailIds, EmailHelper.INSTANCE.getAttachmentSeparator()));

        String json = sendRequest(rq);

        GetMoreMails.Response res;
        if(json != null) {
            res = GetMoreMails.Response.parseJson(json);
            if(res != null) {
                res.setJsonContent(json);
            } else {
                res = new GetMoreMails.Response();
            }
            //注意：保存更新时间
            EmailHelper.INSTANCE.setMailboxLatestUpdateTime(mailbox, System.currentTimeMillis());
        } else {
            res = new GetMoreMails.Response();
        }

        return res;
    }

    /**
     * Returns true only when the server's reuslt is exactly ture in lower case, since
     * MarkMailStatus.Response compares case-sensitively.
     */
    public static boolean markMailStatus(Mailbox mailbox, List<String> mailIds, boolean markAsRead){
        MarkMailStatus.Request request = new MarkMailStatus.Request(mailbox, mailIds, markAsRead);

        String json = sendRequest(request);

        if(json != null) {
            MarkMailStatus.Response rsp = MarkMailStatus.Response.parseJson(json);
            return rsp != null && rsp.isSuccessful();
        }

        return false;
    }

    /**
     * Marks the whole folder rather than chosen ids, with the same exact-match success rule as
     * markMailStatus.
     */
    public static boolean markAllMailRead(Mailbox mailbox){
        MarkAllMailRead.Request request = new MarkAllMailRead.Request(mailbox);

        String json = sendRequest(request);

        if(json != null) {
            MarkAllMailRead.Response rsp = MarkAllMailRead.Response.parseJson(json);
            return rsp != null && rsp.isSuccessful();
        }

        return false;
    }


    /**
     * Unlike the other read calls, this returns null when no body arrives rather than a blank
     * Response. It also hands back parseJson's result without attaching the raw JSON, so callers
     * must null-check it.
     */
    public static QueryMailId.Response queryMailId(Mailbox mailbox, String mailId){
        QueryMailId.Request request = new QueryMailId.Request(mailbox, mailId);

        String json = sendRequest(request);
        if (json != null) {
            return QueryMailId.Response.parseJson(json);
        }

        return null;
    }

    /**
     * Shared POST used by every JSON call here except queryAllBox. It returns the body only when
     * request and params are non-null and the HTTP response is successful. Params are null when no
     * user is logged in, per getCommonParams, so that case ends in null without posting. An HTTP
     * failure logs the status and message, then falls through to also log the masked request.
     */
    private static String sendRequest(MailApi.Request request){
        if(request != null) {
            if(AppConfig.isDebug()){
                Timber.d(request.toString());
            }

            Map<String, String> params = request.getParams();
            if (params != null) {

                HttpResponse2 res = HttpUtils.post3(request.getUrl(), params);

                if (res.isSuccessful()) {
                    return res.getBody();
                } else {
                    DebugLog.logDebug(TAG, "sendRequest: code:" + res.getStatusCode() + " message:" + res.getMessage());
                }
            }

            DebugLog.logDebug(TAG, "sendRequest: request:" + request);
        }
        return null;
    }
    /**
     * Fetches the folder list and returns the raw body, leaving parsing to the caller; Mailbox has
     * a constructor for a parsed QueryAllBox folder. It repeats sendRequest's steps inline, but
     * without the debug request log and the trailing request log. Null means no logged-in user or
     * an HTTP failure.
     */
    public static String queryAllBox() {
        QueryAllBox.Request req = new QueryAllBox.Request();
        Map<String, String> params = req.getParams();
        if (params == null) return null;

        HttpResponse2 res = HttpUtils.post3(req.getUrl(), params);

        if(res.isSuccessful()) {
            String json = res.getBody();
            if(AppConfig.isDebug()){
                Timber.d(res.getBody());
            }
            return json;
        } else {
            DebugLog.logDebug(TAG, "sendRequest: code:" + res.getStatusCode() + " message:" + res.getMessage());
        }
        return null;
    }
}
