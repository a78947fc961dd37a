/*
 * Holds a key and a note; only the key can be read back, while the note can only be set.
 */
package com.zaltavio.hbzy.deamon;

public class AuthInfo {

    private String key;
    private String note;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
