package com.zaltavio.hbzy;

import android.content.Context;

import com.melletix.k9.Account;
import com.melletix.k9.f;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.i;
import com.melletix.k9.mail.j;
import com.melletix.k9.mail.k;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;

public abstract class EmailLogin {

    // 防止重复登录
    private static boolean loginInProgress;

    public static void startLogin(Context context) {
        if (AppConfig.isMailLoginDisabled()) {
            return;
        }

        if (loginInProgress) {
            DebugLog.logDebug("EmailLogin", "login: already in progress.");
            return;
        }

        AsyncTasks.runInBackgroundDefault(integer -> {
            return loginInBackground(context, integer);
        });
    }

    private static Object loginInBackground(Context context, Integer integer) {
        try {
            loginInProgress = true;
            if (configureEmail(context)) {
                if (AppConfig.isMailCheckEnabled()) {
                    DebugLog.logDebug("EmailLogin", "email configure ok?" + checkConnection(context));
                }
            }
        } finally {
            loginInProgress = false;
        }

        return null;
    }

    private static boolean checkConnection(Context context) {
        Account account = getAccount(context);
        DebugLog.logDebug("EmailLogin", "checkConnection: account: " + account);
        return account != null && checkIncomingConnection(account) && checkOutgoingConnection(account);
    }

    private static boolean checkOutgoingConnection(Account account) {
        try {
            if (account.e() != null) {
                DebugLog.logDebug("EmailLogin", "checkOutGoingConnection: transport uri:" + account.e());
                k transport = k.a(account);
                transport.b();
                transport.a();
                transport.b();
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
            if (account.d() != null) {
                account.Q().checkSettings();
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
        if (!user.isLogged()) {
            RememberedUserAgent.getInstance(context).loadLoggedUser();
        }

        if (!user.emailConfigured()) {
            DebugLog.logDebug("EmailLogin", "login: user has no email");
            return false;
        }

        Account account = getAccount(context);

        String email = user.getEmail();
        String mailToken = user.getMailtoken();

        account.f(email);
        account.d(user.getName());
        account.c(user.getName() + "的邮箱");

        setSpecialMailboxNames(context, account);
        applyAccountSettings(account);

        account.b(k.a(createSmtpSettings(email, mailToken)));
        account.a(j.createStoreUri(createImapSettings(email, mailToken)));
        account.c(f.a(context));

        DebugLog.logDebug("EmailLogin", "login: email:" + email + " storeUri:" + account.d() + " transportUri:" + account.e());

        return true;
    }

    private static Account getAccount(Context context) {
        Account account = null;
        try {
            account = f.a(context).e();
            account = account == null ? f.a(context).d() : account;
        } catch (Throwable ex) {
            DebugLog.logDebug("EmailLogin", "getAccount: failed. " + ex.getLocalizedMessage());
        }

        return account;
    }

    private static void applyAccountSettings(Account account) {
        account.a("MOBILE", true);
        account.a("WIFI", true);
        account.a("OTHER", true);
        account.k(false);
        account.b(-1);
        account.h(30);
        account.c(10);
        account.t(true);
        account.j(false);
        account.c(false);
        account.f(false);
    }

    private static i createImapSettings(String username, String password) {
        return new i("IMAP",
                "mail.company.example", 143, ConnectionSecurity.NONE, "PLAIN", username, password);
    }

    private static i createSmtpSettings(String username, String password) {
        return new i("SMTP",
                "mail.company.example", 25, ConnectionSecurity.NONE, "PLAIN", username, password);
    }

    private static void setSpecialMailboxNames(Context context, Account account) {
        account.j(context.getString(R.string.special_mailbox_name_drafts));
        account.l(context.getString(R.string.special_mailbox_name_trash));
        account.k(context.getString(R.string.special_mailbox_name_sent));
        account.m(context.getString(R.string.special_mailbox_name_archive));
        account.n(context.getString(R.string.special_mailbox_name_spam));
    }
}
