/*
 * Pairs a display name with an address and formats them as one string.
 */
package com.zaltavio.mail.model;

public class EmailAddress {

    private String name;
    private String address;

    public EmailAddress(String name, String address) {
        this.name = name;
        this.address = address;
    }

    @Override
    public String toString() {
        if ( isNullOrEmpty(name) ) {
            return address;
        } else {
            return name + "<" + address + ">";
        }
    }

    private static boolean isNullOrEmpty(String name) {
        // The literal text "null" counts as empty, so a name of "null" prints only the address.
        return name == null || name.length()==0 || name.equals("null");
    }
}
