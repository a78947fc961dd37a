/*
 * Pairs a user code, which is returned to the caller, with a user name, which is shown in the
 * list.
 */
package com.zaltavio.hbzy.Check;

public class PersonItem {

    private String usercode;
    private String username;


    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
