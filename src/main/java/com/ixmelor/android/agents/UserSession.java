/*
 * Supplies the current user and whether a login is active.
 */
package com.ixmelor.android.agents;

public interface UserSession {

    User getUser();

    boolean isLoggedIn();

}
