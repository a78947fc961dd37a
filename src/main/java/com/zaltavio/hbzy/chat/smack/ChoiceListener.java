/*
 * Callback interface with one method for confirming and one for cancelling.
 */
package com.zaltavio.hbzy.chat.smack;

public interface ChoiceListener {
    void onConfirm();
    void onCancel();
}
