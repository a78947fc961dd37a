/*
 * Presents one stored email to its activity. onShow opens a Realm, and fetchEmailDetail looks the
 * email up by id in it, calls setMailFlag with true if it is unread, and asks MailDataManager for
 * the full detail, telling the activity before and after that request. A change listener on the
 * Realm object hands every update of that stored email to the activity. fetchEmailDetail reads the
 * realm field, so it needs onShow to have run first, and onHide detaches the listener before
 * closing the Realm. Helpers report and start attachment downloads over lists of
 * MailAttachmentItem, asking first when the Wi-Fi preference requires it.
 */
package com.zaltavio.mail.ui;

import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.ixmelor.android.AsyncTasks.DoneCallback;
import com.zaltavio.hbzy.ActivityToaster;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.R;
import com.zaltavio.mail.model.MailDataManager;
import com.zaltavio.mail.model.MailPreferences;
import com.zaltavio.mail.model.Mailbox;
import com.zaltavio.mail.model.db.MailAttachment;
import com.zaltavio.mail.model.db.MailDatabase;
import com.zaltavio.mail.model.db.RealmEmail;
import com.zaltavio.mail.model.db.RealmEmailHelper;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EmailDetailPresenter extends ActivityToaster {

    /**
     * Receives every callback this presenter makes: detail ready, fetch start, fetch end and fetch
     * failure.
     */
    private EmailDetailActivity activity;

    /**
     * Opened in onShow and closed in onHide; it is null until onShow has run.
     */
    private Realm
            realm;
    /**
     * Managed object for the email on screen. It is replaced on each fetch and on each change
     * callback, and it is null when the last lookup found nothing.
     */
    private RealmEmail
            currentEmail;

    /**
     * Realm calls this whenever the stored email changes, so the view re-renders with the new
     * field values without polling.
     */
    private RealmChangeListener<RealmEmail>
            emailListener = new RealmChangeListener<RealmEmail>() {
        @Override
        public void onChange(RealmEmail element) {
            currentEmail = element;
            activity.onEmailDetailReady(element);
        }
    };

    public EmailDetailPresenter(EmailDetailActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onShow() {
        super.onShow();
        realm = MailDatabase.getRealm();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Detach first, while the Realm that owns currentEmail is still open.
        removeEmailListener();
        if (realm != null) {
            realm.close();
        }
    }

    public void fetchEmailDetail(Mailbox mailbox, String mailId) {
        // Detach from the previous email before replacing it; otherwise the old object would keep
        // calling the activity.
        removeEmailListener();
        // Returns null when no email with this id is stored locally, and the else branch then only
        // logs.
        currentEmail = RealmEmailHelper.INSTANCE.getEmail(realm, mailId);
        if (currentEmail != null) {
            addEmailListener();
            if (!currentEmail.isRead())
            MailDataManager.getInstance().setMailFlag(mailbox, mailId, true);
            showEmailDetail(mailbox, mailId, currentEmail);
        } else {
            DebugLog.logDebug("EmailDetailPresenter", "fetchEmailDetail failed. The mail doesn't exist identified by id:" + mailId);
        }
    }

    private void addEmailListener() {
        if (currentEmail != null) {
            currentEmail.addChangeListener(emailListener);
        }
    }

    private void removeEmailListener() {
        if (currentEmail != null) {
            currentEmail.removeChangeListener(emailListener);
        }
    }

    public boolean hasCcRecipients() {
        return currentEmail != null && !TextUtils.isEmpty(currentEmail.getCc());
    }

    /**
     * afterFetchingEmailDetail runs on both outcomes, and onFetchEmailDetailFailed is added only
     * on failure. On success nothing else happens here, so new content reaches the view only
     * through emailListener.
     */
    private void showEmailDetail(Mailbox mailbox, String mailId, RealmEmail email) {
        activity.beforeFetchingEmailDetail();

        final MailDataManager mailDataManager = MailDataManager.getInstance();
        mailDataManager.getMailDetail(mailbox, mailId, new DoneCallback() {
            @Override
            public void onDone(boolean success, int errorCode, Object result) {
                activity.afterFetchingEmailDetail();
                if (!success) {
                    activity.onFetchEmailDetailFailed();
                }
            }
        });
    }

    /**
     * Passes a null callback, so the outcome is never reported back.
     */
    public void deleteEmail(Mailbox mailbox, String mailId) {
        MailDataManager.getInstance().deleteMail(mailbox, mailId, null);
    }

    /**
     * Wraps the single id in a one-element list and hands it to moveMailsToTrash with no callback.
     */
    public void syncEmail(Mailbox mailbox, String mailId) {
        ArrayList<String> mailIds = new ArrayList<>();
        mailIds.add(mailId);
        MailDataManager.getInstance().moveMailsToTrash(mailbox, mailIds, null);
    }

    /**
     * Null or empty gives false. Otherwise it returns true at the first item still downloading.
     */
    public boolean hasDownloadingAttachment(List<MailAttachmentItem> items) {
        if (items == null || items.isEmpty())
            return false;

        for (MailAttachmentItem item : items) {
            if (item.isDownloading()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null or empty counts as all downloaded (true). Otherwise it returns false at the first
     * attachment whose file does not exist.
     */
    public boolean allAttachmentsDownloaded(List<MailAttachmentItem> items) {
        if (items == null || items.isEmpty())
            return true;

        for (MailAttachmentItem item : items) {
            MailAttachment attachment = item.getAttachment();
            if (!attachment.exists())
                return false;
        }
        return true;
    }

    /**
     * When the prompt preference is on and Wi-Fi is unavailable, the choice is left to the dialog:
     * LEFT only logs, RIGHT downloads, and any other action does nothing.
     */
    public void downloadAttachments(final List<MailAttachmentItem> items) {
        if (MailPreferences.isPromptIfWifiUnavailable() && !NetworkUtils.isWifiAvailable()) {
            MailPrompts.showConfirmDialog(activity, R.string.mail_prompt_mail_not_available, new MailPrompts.ActionListener() {
                @Override
                public void onAction(MailPrompts.Action action) {
                    if (action == MailPrompts.Action.LEFT) {
                        timber.log.Timber.d("user choose not to download if wifi is not available");
                    } else if (action == MailPrompts.Action.RIGHT) {
                        downloadAttachmentsNow(items);
                    }
                }
            });
        } else {
            downloadAttachmentsNow(items);
        }
    }

    /**
     * Items already downloading are skipped so a file is not fetched twice. handleAction(false,
     * false) does not open the file afterwards, and it runs its own Wi-Fi check when the item's
     * row is bound.
     */
    private void downloadAttachmentsNow(List<MailAttachmentItem> items) {
        if (items == null || items.isEmpty())
            return;

        for (MailAttachmentItem item : items) {
            if (!item.isDownloading()) {
                item.handleAction(false, false);
            }
        }
    }

    public boolean hasAttachments() {
        return currentEmail != null && currentEmail.hasAttachment();
    }
}
