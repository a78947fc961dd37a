/*
 * Writes the logged-in user's mail account into the mail library, then tests its servers off the
 * main thread. startLogin runs configureEmail on the caller's thread. Only when that writes the
 * account does it set a static in-progress flag and queue loginInBackground, which may check the
 * IMAP store and then the SMTP transport and clears the flag in a finally block. While that flag
 * is set, further startLogin calls return at once.
 */
package com.zaltavio.hbzy;

import android.content.Context;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.Store;
import com.melletix.k9.mail.Transport;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;

public abstract class EmailLogin {

    // 防止重复登录
    private static boolean loginInProgress;

    /**
     * Returns early when mail login is disabled in config or a background check is still running;
     * when no email is configured, nothing is queued.
     */
    public static void startLogin(Context context) {
        if (AppConfig.isMailLoginDisabled()) {
            return;
        }

        if (loginInProgress) {
            DebugLog.logDebug("EmailLogin", "login: already in progress.");
            return;
        }

        // the account is configured at once (Email's inbox tab reads it as it starts); the servers are checked in the background
        if (configureEmail(context)) {
            loginInProgress = true;
            AsyncTasks.runInBackgroundDefault(integer -> {
                return loginInBackground(context, integer);
            });
        }
    }

    /**
     * The finally block clears the flag even if the check throws, so a failed check does not block
     * later logins; the check result is only logged, and null is returned.
     */
    private static Object loginInBackground(Context context, Integer integer) {
        try {
            if (AppConfig.isMailCheckEnabled()) {
                DebugLog.logDebug("EmailLogin", "email configure ok?" + checkConnection(context));
            }
        } finally {
            loginInProgress = false;
        }

        return null;
    }

    private static boolean checkConnection(Context context) {
        Account account = getAccount(context);
        DebugLog.logDebug("EmailLogin", "checkConnection: account: " + account);
        // Short-circuits: a null account returns false without any network call, and a failed
        // store check skips the transport check.
        return account != null && checkIncomingConnection(account) && checkOutgoingConnection(account);
    }

    private static boolean checkOutgoingConnection(Account account) {
        try {
            if (account.getTransportUri() != null) {
                DebugLog.logDebug("EmailLogin", "checkOutGoingConnection: transport uri:" + account.getTransportUri());
                Transport transport = Transport.getInstance(account);
                // The check passes only if open throws no MessagingException; a null transport URI
                // returns false.
                transport.close();
                transport.open();
                transport.close();
                DebugLog.logDebug("EmailLogin", "checkOutGoingConnection: success");
                return true;
            }
        } catch (MessagingException e) {
            DebugLog.logDebug("EmailLogin", "checkOutGoingConnection: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return false;
    }

    private static boolean checkIncomingConnection(Account account) {
        try {
            if (account.getStoreUri() != null) {
                // A MessagingException from getting the store or from checkSettings is caught
                // below and yields false; other exceptions pass up to loginInBackground, whose
                // finally still clears the flag.
                account.getRemoteStore().checkSettings();
                DebugLog.logDebug("EmailLogin", "checkIncomingConnection: success");
                return true;
            }
        } catch (MessagingException e) {
            DebugLog.logDebug("EmailLogin", "checkIncomingConnection: " + e.getLocalizedMessage());
        }
        return false;
    }

    private static boolean configureEmail(Context context) {
        User user = RememberedUserAgent.getInstance(context).getUser();
        // Asks the agent to load the logged-in user when the fetched user is not marked as logged
        // in.
        if (!user.isLogged()) {
            RememberedUserAgent.getInstance(context).loadLoggedUser();
        }

        // Returning false here leaves the stored account untouched and keeps startLogin from
        // queuing the server check.
        if (!user.emailConfigured()) {
            DebugLog.logDebug("EmailLogin", "login: user has no email");
            return false;
        }

        Account account = getAccount(context);

        String email = user.getEmail();
        String mailToken = user.getMailtoken();

        account.setEmail(email);
        account.setName(user.getName());
        account.setDescription(user.getName() + "的邮箱");

        setSpecialMailboxNames(context, account);
        applyAccountSettings(account);

        // Both URIs are built from settings that use the email as user name and the mail token as
        // password; save runs last so the stored account holds the names, settings and both URIs
        // set above.
        account.setTransportUri(Transport.createTransportUri(createSmtpSettings(email, mailToken)));
        account.setStoreUri(Store.createStoreUri(createImapSettings(email, mailToken)));
        account.save(Preferences.getPreferences(context));

        DebugLog.logDebug("EmailLogin", "login: email:" + email + " storeUri:" + account.getStoreUri() + " transportUri:" + account.getTransportUri());

        return true;
    }

    private static Account getAccount(Context context) {
        Account account = null;
        try {
            // Reuses the default account if one exists, otherwise creates a new one; any Throwable
            // is logged and swallowed, so the result can be null.
            account = Preferences.getPreferences(context).getDefaultAccount();
            account = account == null ? Preferences.getPreferences(context).newAccount() : account;
        } catch (Throwable ex) {
            DebugLog.logDebug("EmailLogin", "getAccount: failed. " + ex.getLocalizedMessage());
        }

        return account;
    }

    private static void applyAccountSettings(Account account) {
        account.setCompression("MOBILE", true);
        account.setCompression("WIFI", true);
        account.setCompression("OTHER", true);
        account.k(false);
        account.b(-1);
        account.h(30);
        account.setDisplayCount(10);
        account.t(true);
        account.j(false);
        account.c(false);
        account.f(false);
    }

    private static ServerSettings createImapSettings(String username, String password) {
        // IMAP and SMTP share the configured host and differ only in protocol name and port.
        return new ServerSettings("IMAP",
                AppConfig.getMailHost(), AppConfig.getImapPort(), ConnectionSecurity.NONE, "PLAIN", username, password);
    }

    private static ServerSettings createSmtpSettings(String username, String password) {
        return new ServerSettings("SMTP",
                AppConfig.getMailHost(), AppConfig.getSmtpPort(), ConnectionSecurity.NONE, "PLAIN", username, password);
    }

    private static void setSpecialMailboxNames(Context context, Account account) {
        // Sets the five special folder names from string resources.
        account.setDraftsFolderName(context.getString(R.string.special_mailbox_name_drafts));
        account.setTrashFolderName(context.getString(R.string.special_mailbox_name_trash));
        account.setSentFolderName(context.getString(R.string.special_mailbox_name_sent));
        account.setArchiveFolderName(context.getString(R.string.special_mailbox_name_archive));
        account.setSpamFolderName(context.getString(R.string.special_mailbox_name_spam));
    }
}
