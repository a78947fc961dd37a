package com.zaltavio.hbzy.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

/**
 * 会话列表长按一行时弹出的菜单：置顶（或取消置顶）与删除
 */
public class ChatPopupDialog extends Dialog {
    private final TextView stickView;
    private PopupActionListener listener;

    public ChatPopupDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_chat_popup);
        stickView = findViewById(R.id.tv_popup_stick);
        // Clicks call the listener directly, so setActionListener must be called before the dialog
        // is shown.
        stickView.setOnClickListener(v -> listener.onStickClicked());
        findViewById(R.id.tv_popup_delete).setOnClickListener(v -> listener.onDeleteClicked());
    }

    /**
     * The caller sets "stick" or "unstick" to match the conversation's current state.
     */
    public void setStickLabel(String label) {
        stickView.setText(label);
    }

    public void setActionListener(PopupActionListener listener) {
        this.listener = listener;
    }

    public interface PopupActionListener {
        void onStickClicked();

        void onDeleteClicked();
    }
}
