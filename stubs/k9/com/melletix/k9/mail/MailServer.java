// Part of the K-9 Mail stand-in (com.melletix.k9): a Jakarta Mail session for one server's settings, shared by Store and Transport.
package com.melletix.k9.mail;

import java.util.Properties;

import jakarta.mail.Session;

final class MailServer {
    private static final String TIMEOUT_MILLIS = "20000";

    private MailServer() {
    }

    /** protocol: "imap" or "smtp"; its secure form ("imaps", "smtps") for SSL/TLS */
    static String protocol(ServerSettings settings, String plain) {
        return settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? plain + "s" : plain;
    }

    static Session session(ServerSettings settings, String protocol) {
        Properties properties = new Properties();
        String prefix = "mail." + protocol + ".";
        properties.put(prefix + "connectiontimeout", TIMEOUT_MILLIS);
        properties.put(prefix + "timeout", TIMEOUT_MILLIS);
        properties.put(prefix + "auth", String.valueOf(settings.username != null));
        if (settings.authenticationType != null) {
            properties.put(prefix + "auth.mechanisms", settings.authenticationType);
        }
        if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            properties.put(prefix + "starttls.enable", "true");
            properties.put(prefix + "starttls.required", "true");
        }
        return Session.getInstance(properties);
    }
}
