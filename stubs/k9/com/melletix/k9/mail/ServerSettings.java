// Stand-in for K-9 Mail's com.fsck.k9.mail.ServerSettings (here under com.melletix.k9; callers name it i): a mail server and its login, written as and read from an account's store/transport URI.
package com.melletix.k9.mail;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ServerSettings {
    public final String type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final String authenticationType;
    public final String username;
    public final String password;

    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
                          String authenticationType, String username, String password) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
    }

    /** type+security://user:password:authType@host:port, as K-9 writes (e.g. imap+ssl+://...) */
    String toUri() {
        String scheme = type.toLowerCase();
        if (connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            scheme += "+ssl+";
        } else if (connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            scheme += "+tls+";
        }
        return scheme + "://" + encode(username) + ":" + encode(password) + ":" + encode(authenticationType)
                + "@" + host + ":" + port;
    }

    static ServerSettings fromUri(String uri) throws MessagingException {
        try {
            URI parsed = new URI(uri);
            String scheme = parsed.getScheme();
            ConnectionSecurity security = scheme.endsWith("+ssl+") ? ConnectionSecurity.SSL_TLS_REQUIRED
                    : scheme.endsWith("+tls+") ? ConnectionSecurity.STARTTLS_REQUIRED : ConnectionSecurity.NONE;
            String[] user = parsed.getRawUserInfo().split(":", -1);
            return new ServerSettings(scheme.replaceAll("\\+.*", "").toUpperCase(), parsed.getHost(), parsed.getPort(),
                    security, decode(user[2]), decode(user[0]), decode(user[1]));
        } catch (Exception e) {
            throw new MessagingException("invalid server URI", e);
        }
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
