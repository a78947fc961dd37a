/*
 * Backs the compose screen. onShow opens a Realm that the activity can also use through getRealm,
 * and onHide closes it. loadEmail reads the original or draft email by id and binds it to the
 * activity. For a draft with no stored content, it first fetches the detail through
 * MailDataManager and then binds again. Sending and saving drafts go to MailDataManager, and
 * sendDraft deletes the loaded draft and reports the result.
 */
package com.zaltavio.mail.ui;

import android.text.TextUtils;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks.DoneCallback;
import com.zaltavio.hbzy.ActivityToaster;
import com.zaltavio.mail.model.EmailEntity;
import com.zaltavio.mail.model.MailDataManager;
import com.zaltavio.mail.model.Mailbox;
import com.zaltavio.mail.model.db.MailDatabase;
import com.zaltavio.mail.model.db.RealmEmail;
import com.zaltavio.mail.model.db.RealmEmailHelper;

import io.realm.Realm;

public class SendMailPresenter extends ActivityToaster {

    private SendMailActivity
            activity;
    private Realm
            realm;
    /**
     * Set only when loadEmail finds the email; sendDraft passes this to deleteEmail, so it stays
     * null if no email was loaded.
     */
    private RealmEmail
            draftEmail;

    public SendMailPresenter(SendMailActivity activity) {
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
        if (realm != null) {
            realm.close();
        }
    }

    public Realm getRealm() {
        return realm;
    }

    public void sendEmail(EmailEntity emailToSend, String originMailId) {
        MailDataManager.getInstance().sendMail(activity, emailToSend, originMailId);
    }

    public void loadEmail(Mailbox mailbox, String mailId) {
        // Returns without binding anything and without calling addTextWatchers.
        if (TextUtils.isEmpty(mailId) || mailbox == null) {
            return;
        }

        RealmEmail email = RealmEmailHelper.INSTANCE.getEmail(realm, mailId);
        if (email != null) {
            draftEmail = email;
            activity.bindOriginalMail(email);
            fetchDraftIfNeeded(mailbox, mailId);
        } else {
            timber.log.Timber.e("query email failed. " +
                    "mailbox:" + mailbox + " id:" + mailId);
        }
    }

    /**
     * addTextWatchers runs on every path, always after any binding, so text set by
     * bindOriginalMail is in place before watching starts. In the fetch path it waits for the
     * callback, whatever the outcome.
     */
    private void fetchDraftIfNeeded(Mailbox mailbox, String mailId) {
        if (Mailbox.DRAFTS.equals(mailbox)) {
            if (!draftEmail.hasContent()) {
                activity.onFetchingDraftDetail();
                MailDataManager.getInstance().getMailDetail(mailbox, mailId, new DoneCallback() {
                    @Override
                    public void onDone(boolean success, int errorCode, Object result) {
                        timber.log.Timber.d("fetchDraftDetail " + success);
                        activity.onFetchDraftDetailDone();
                        if (success) {
                            // The same managed object is bound again so fields filled in by the
                            // fetch are shown.
                            activity.bindOriginalMail(draftEmail);
                        }

                        activity.addTextWatchers();
                    }
                });
            } else {
                activity.addTextWatchers();
            }
        } else {
            activity.addTextWatchers();
        }
    }

    public void saveDraft(EmailEntity emailEntity, String replyToId) {
        // The mailbox is forced to DRAFTS, whatever the entity carried before.
        emailEntity.setMailbox(Mailbox.DRAFTS);

        if (AppConfig.isDebug()) {
            timber.log.Timber.d("before save draft:" + emailEntity);
        }

        MailDataManager.getInstance().saveDraft(activity, emailEntity, replyToId);
    }

    /**
     * Shows the discarding state, deletes draftEmail through MailDataManager and reports through
     * onDiscardMailDone.
     */
    public void sendDraft() {
        activity.onDiscardingMail();

        MailDataManager.getInstance().deleteEmail(draftEmail, new DoneCallback() {
            @Override
            public void onDone(boolean success, int errorCode, Object result) {
                activity.onDiscardMailDone(success);
            }
        });
    }
}
