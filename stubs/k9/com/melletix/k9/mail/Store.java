// Stand-in for K-9 Mail's com.fsck.k9.mail.Store (here under com.melletix.k9; callers name it j): an account's incoming (IMAP) server, handed on to Jakarta Mail.
package com.melletix.k9.mail;

import jakarta.mail.Session;

public class Store {
    private final ServerSettings settings;

    public Store(ServerSettings settings) {
        this.settings = settings;
    }

    public static String createStoreUri(ServerSettings settings) {
        return settings.toUri();
    }

    public static ServerSettings decodeStoreUri(String uri) throws MessagingException {
        return ServerSettings.fromUri(uri);
    }

    /** Logs in to the server and out again; throws when that fails. */
    public void checkSettings() throws MessagingException {
        jakarta.mail.Store store = connect();
        try {
            store.getDefaultFolder().list();
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            close(store);
        }
    }

    /** A logged-in Jakarta Mail store; the caller closes it. */
    public jakarta.mail.Store connect() throws MessagingException {
        String protocol = MailServer.protocol(settings, "imap");
        Session session = MailServer.session(settings, protocol);
        try {
            jakarta.mail.Store store = session.getStore(protocol);
            store.connect(settings.host, settings.port, settings.username, settings.password);
            return store;
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public static void close(jakarta.mail.Store store) {
        try {
            store.close();
        } catch (jakarta.mail.MessagingException ignored) {
            // the connection is gone either way
        }
    }
}
