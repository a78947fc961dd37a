// Stand-in for K-9 Mail's com.fsck.k9.mail.Transport (here under com.melletix.k9; callers name it k): an account's outgoing (SMTP) server, handed on to Jakarta Mail.
package com.melletix.k9.mail;

import com.melletix.k9.Account;

import jakarta.mail.Session;

public class Transport {
    private final ServerSettings settings;
    private jakarta.mail.Transport connection;

    private Transport(ServerSettings settings) {
        this.settings = settings;
    }

    public static synchronized Transport getInstance(Account account) throws MessagingException {
        return new Transport(ServerSettings.fromUri(account.getTransportUri()));
    }

    public static String createTransportUri(ServerSettings settings) {
        return settings.toUri();
    }

    /** Connects and logs in; throws when that fails. */
    public void open() throws MessagingException {
        String protocol = MailServer.protocol(settings, "smtp");
        Session session = MailServer.session(settings, protocol);
        try {
            connection = session.getTransport(protocol);
            connection.connect(settings.host, settings.port, settings.username, settings.password);
        } catch (jakarta.mail.MessagingException e) {
            connection = null;
            throw new MessagingException(e.getMessage(), e);
        }
    }

    /** Sends the message to its recipients over the open connection. */
    public void sendMessage(jakarta.mail.Message message) throws MessagingException {
        try {
            connection.sendMessage(message, message.getAllRecipients());
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (jakarta.mail.MessagingException ignored) {
                // the connection is gone either way
            }
            connection = null;
        }
    }
}
