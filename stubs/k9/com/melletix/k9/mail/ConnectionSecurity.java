// Stand-in for K-9 Mail's com.fsck.k9.mail.ConnectionSecurity (here under com.melletix.k9): how a mail server connection is secured.
package com.melletix.k9.mail;

public enum ConnectionSecurity {
    NONE,
    STARTTLS_REQUIRED,
    SSL_TLS_REQUIRED
}
