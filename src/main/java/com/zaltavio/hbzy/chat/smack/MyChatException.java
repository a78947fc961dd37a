/*
 * Checked exception for chat failures, with an optional cause.
 */
package com.zaltavio.hbzy.chat.smack;

public class MyChatException extends Exception{
    private static final long serialVersionUID = 1L;

    public MyChatException(String msg) {
        super(msg);
    }

    public MyChatException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
