/*
 * Callback interface with one no-argument method for a triggered action.
 */
package com.zaltavio.hbzy.chat.smack;

public interface ActionListener{
    void onAction();
}
