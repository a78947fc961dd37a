package com.zaltavio.hbzy.chat.smack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The IM connection's broadcasts: IM_onconnect confirms the listener, IM_disconnect cancels it. */
public class IMEventReceiver extends BroadcastReceiver {
    private final ChoiceListener listener;

    public IMEventReceiver(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. Calling equals on the constant also copes with a null
        // action.
        if ("IM_onconnect".equals(intent.getAction())) {
            listener.onConfirm();
        } else if ("IM_disconnect".equals(intent.getAction())) {
            listener.onCancel();
        }
    }
}
