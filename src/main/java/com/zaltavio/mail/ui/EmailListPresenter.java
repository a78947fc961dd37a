/*
 * Drives the mail list screen for one selected mailbox. onShow initialises the database and opens
 * a Realm. loadMailboxEmails returns live RealmResults of that folder's stored emails, newest
 * first, and a listener on those results tells the activity whenever they change. Fetching,
 * refreshing, loading more, trashing, deleting, emptying and flagging all go through the
 * MailDataManager singleton and report start and finish to the view. Three flags keep at most one
 * list fetch, one refresh and one load-more in flight at a time; each flag is cleared only inside
 * its callback. pauseListening and resumeListening detach and reattach the results listener.
 */
package com.zaltavio.mail.ui;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks.DoneCallback;
import com.zaltavio.hbzy.ActivityToaster;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.mail.model.MailDataManager;
import com.zaltavio.mail.model.MailPreferences;
import com.zaltavio.mail.model.Mailbox;
import com.zaltavio.mail.model.MailboxManager;
import com.zaltavio.mail.model.apis.GetMailList;
import com.zaltavio.mail.model.apis.GetMoreMails;
import com.zaltavio.mail.model.apis.SyncSpecifiedMails;
import com.zaltavio.mail.model.db.MailDatabase;
import com.zaltavio.mail.model.db.RealmEmail;

import io.realm.Sort;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EmailListPresenter extends ActivityToaster {

    private EmailListActivity view;
    /**
     * Starts as INBOX until loadMailboxEmails changes it. refreshMailList, loadMoreMails,
     * moveToTrash and deleteSelectedMails act on this field rather than on an argument.
     */
    private Mailbox mailbox = Mailbox.INBOX;

    private Realm
            realm;
    private RealmResults<RealmEmail>
            emails;

    /**
     * Each flag guards only its own method, so a refresh can start while a list fetch is still
     * running.
     */
    private boolean
            isLoadingList =false, isRefreshing = false, isLoadingMore = false;


    /**
     * Fires whenever the sorted results change. In debug builds it also passes the results to
     * MailDataManager.verifyEmails.
     */
    private RealmChangeListener<RealmResults<RealmEmail>>
            changeListener = new RealmChangeListener<RealmResults<RealmEmail>>() {
        @Override
        public void onChange(RealmResults<RealmEmail> element) {
            DebugLog.logDebug("EmailListPresenter", "onChange: called");
            view.onMailListUpdated();
            if (AppConfig.isDebug()) {
                MailDataManager.verifyEmails(element);
            }
        }
    };

    public EmailListPresenter(EmailListActivity view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onShow() {
        // The database is initialised before a Realm is requested from it.
        MailDatabase.init();
        realm = MailDatabase.getRealm();
    }

    @Override
    public void onHide() {
        if (realm != null) {
            realm.close();
        }
    }

    public void pauseListening() {
        removeChangeListener();
    }

    /**
     * Besides reattaching the listener, it asks MailboxManager to fetch the latest mailbox list
     * silently.
     */
    public void resumeListening() {
        addChangeListener();

        MailboxManager.INSTANCE.fetchLatestMailboxListSilently();
    }

    public RealmResults<RealmEmail> loadMailboxEmails(Mailbox mailbox) {
        this.mailbox = mailbox;

        // The network fetch is asynchronous; what it stores reaches the screen later through
        // changeListener.
        if (MailPreferences.isAutoFetch()) {
            loadMailList(mailbox, MailPreferences.getFetchCount());
        }

        // Opens a Realm lazily when this runs before onShow.
        if (realm == null) {
            realm = MailDatabase.getRealm();
        }

        if (realm != null) {
            // removeAllChangeListeners drops every listener on the old results, not only
            // changeListener. Doing it before the swap stops the old query from notifying.
            removeChangeListener();
            // findAll followed by sort gives results ordered by the date field, newest first,
            // filtered to the mailbox's folder id.
            emails = realm.where(RealmEmail.class).equalTo("mailbox", mailbox.getFolderId()).findAll()
                    .sort("date", Sort.DESCENDING);
            addChangeListener();
        }

        // Returns the previous results, or null, when no Realm could be obtained.
        return emails;
    }

    private void removeChangeListener() {
        if (emails != null) {
            emails.removeAllChangeListeners();
        }
    }

    private void addChangeListener() {
        if (emails != null) {
            emails.addChangeListener(changeListener);
        }
    }

    /**
     * Uses the mailbox argument and leaves the mailbox field unchanged.
     */
    public void loadMailList(Mailbox mailbox, int requestCount) {
        timber.log.Timber.d("mailbox:" + mailbox.getFolderId() + " request count:" + requestCount);
        if (isLoadingList) {
            DebugLog.logDebug("EmailListPresenter", "getMailList: in progress");
            return;
        }
        isLoadingList = true;
        view.onFetchingMails();
        MailDataManager.getInstance().getMailList(mailbox, requestCount, new DoneCallback() {
            @Override
            public void onDone(boolean success, int errorCode, Object result) {
                // The flag is cleared before the view is told, so the view may start another fetch
                // from its callback.
                isLoadingList = false;
                // instanceof is also false for a null result. Any failure or unexpected type is
                // reported as (false, 0, 0).
                if (success && result instanceof GetMailList.Response) {
                    GetMailList.Response response = (GetMailList.Response) result;
                    view.onFetchMailsDone(success, response.getNewMailCount(), response.getTotalCount());
                } else {
                    view.onFetchMailsDone(false, 0, 0);
                }
            }
        });
    }

    public void refreshMailList() {
        if (isRefreshing) {
            DebugLog.logDebug("EmailListPresenter", "refreshMailList: in progress");
            return;
        }

        isRefreshing = true;
        view.onFetchingMails();
        MailDataManager.getInstance().refreshMailList(mailbox, MailPreferences.getFetchCount(), new DoneCallback() {
            @Override
            public void onDone(boolean success, int errorCode, Object result) {
                isRefreshing = false;
                // Refresh expects a SyncSpecifiedMails.Response; a list fetch expects
                // GetMailList.Response.
                if (success && result instanceof SyncSpecifiedMails.Response) {
                    SyncSpecifiedMails.Response response = (SyncSpecifiedMails.Response) result;
                    view.onFetchMailsDone(success, response.getNewMailCount(), response.getTotalCount());
                } else {
                    view.onFetchMailsDone(false, 0, 0);
                }
            }
        });
    }

    public Mailbox getMailbox() {
        return mailbox;
    }

    public void loadMoreMails() {
        if (isLoadingMore) {
            DebugLog.logDebug("EmailListPresenter", "getMoreMails: in progress");
            return;
        }

        isLoadingMore = true;
        view.onFetchingMails();
        MailDataManager.getInstance().loadMoreMails(mailbox, MailPreferences.getFetchCount(), new DoneCallback() {
            @Override
            public void onDone(boolean success, int errorCode, Object result) {
                isLoadingMore = false;
                // Load-more expects a GetMoreMails.Response; anything else is reported as a
                // failure.
                if (success && result instanceof GetMoreMails.Response) {
                    GetMoreMails.Response response = (GetMoreMails.Response) result;
                    view.onFetchMailsDone(success, response.getNewMailCount(), response.getTotalCount());
                } else {
                    view.onFetchMailsDone(false, 0, 0);
                }
            }
        });
    }

    public void moveToTrash(Set<String> selectedItems) {
        timber.log.Timber.d("moveSelectedMailsToTrash");

        view.onSendingRequest();
        // The selection is copied into a list in the set's iteration order. onRequestDone always
        // runs first, then the success or failure callback.
        MailDataManager.getInstance().moveMailsToTrash(mailbox, new ArrayList<>(selectedItems), new DoneCallback() {
            @Override
            public void onDone(boolean success, int errorCode, Object result) {
                view.onRequestDone(success);
                if (!success) {
                    view.onMoveMailsToTrashFailed();
                } else {
                    view.onMoveMailsToTrashSuccess();
                }
            }
        });
    }

    public void deleteSelectedMails(Set<String> selectedItems) {
        DebugLog.logDebug("EmailListPresenter", "deleteSelectedMails: size:" + selectedItems.size());

        view.onSendingRequest();
        MailDataManager.getInstance().deleteMails(mailbox, new ArrayList<>(selectedItems), new DoneCallback() {
            @Override
            public void onDone(boolean success, int errorCode, Object result) {
                view.onRequestDone(success);
                if (!success) {
                    view.onDeleteMailsFailed();
                } else {
                    // Success only leaves edit mode; removed rows disappear through the results
                    // listener.
                    view.onEditModeExit();
                }
            }
        });
    }

    public void emptyMailbox(Mailbox mailbox) {
        view.onSendingRequest();
        MailDataManager.getInstance().emptyMailBox(mailbox, new DoneCallback() {
            @Override
            public void onDone(boolean success, int errorCode, Object result) {
                view.onRequestDone(success);
                // The outcome of emptying is reported through onMarkAllReadDone.
                view.onMarkAllReadDone(success);
            }
        });
    }

    public void setMailsFlag(Mailbox mailbox, Set<String> selectedItems, boolean isRead) {
        view.onSendingRequest();
        MailDataManager.getInstance().setMailsFlag(mailbox,
                new ArrayList<>(selectedItems), isRead, new DoneCallback() {
            @Override
            public void onDone(boolean success, int errorCode, Object result) {
                view.onRequestDone(success);
                view.onMarkSelectedMailsReadStatus(success);
            }
        });
    }

    /**
     * Out-of-range positions give null; for example, position 3 in a list of size 3 fails position
     * < size.
     */
    public Mailbox getMailboxAt(int position) {
        List<Mailbox> mailboxes = MailboxManager.INSTANCE.getMailboxList();
        int size = mailboxes.size();
        return position >=0 && position < size ? mailboxes.get(position) : null;
    }
}
