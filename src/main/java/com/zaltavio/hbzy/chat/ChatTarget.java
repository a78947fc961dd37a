/*
 * Used in the TOUSER list of ChatPacket; for example, new ChatTarget("u1") serialises to
 * {"a":"u1"}.
 */
package com.zaltavio.hbzy.chat;

import com.google.gson.annotations.SerializedName;

//接受者信息，recipient为接受者id，JSON中的键名为"a"
public class ChatTarget {
    @SerializedName("a")
    public String recipient;

    public ChatTarget(String recipient) {
        this.recipient = recipient;
    }
}
