/*
 * Shows modal MaterialDialog prompts for mail actions and reports the pressed button as an Action
 * value to a listener. One builder has a fixed Cancel/Confirm pair and the other has up to three
 * optional buttons. Each public prompt picks string resources and delegates to one of the two
 * builders. Dialogs cannot be cancelled, so each callback notifies the listener and then dismisses
 * the dialog itself.
 */
package com.zaltavio.mail.ui;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltavio.hbzy.R;

/**
 * 邮件相关模块对话框提示
 */
public abstract class MailPrompts {
    public interface ActionListener {
        void onAction(Action action);
    }

    /**
     * Button position reported to the listener: LEFT, MIDDLE or RIGHT, depending on which callback
     * fired.
     */
    public enum Action {
        LEFT,
        MIDDLE,
        RIGHT,
    }

    public static void showConfirmDialog(Context context, int msgResId, final ActionListener listener) {
        // A null context or listener shows nothing, so no callback ever fires.
        if (context == null || listener == null) {
            // no-op
            return;
        }
        // Cancel is the negative button and reports LEFT; Confirm is the positive button and
        // reports RIGHT. Because cancelable is false, back or an outside tap never closes the
        // dialog without a listener call.
        new MaterialDialog.Builder(context)
            .content(msgResId)
            .title(R.string.mail_prompt_title)
            .negativeText(R.string.action_cancel)
            .positiveText(R.string.action_confirm)
            .cancelable(false)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    listener.onAction(Action.LEFT);
                    dialog.dismiss();
                }
            })
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    listener.onAction(Action.RIGHT);
                    dialog.dismiss();
                }
            })
            .build()
            .show();
    }

    /**
     * Each button is added only when its resource id is greater than 0, and the title follows the
     * same rule. Mapping: primaryResId goes on the neutral button and reports LEFT, neutralResId
     * on the negative button reports MIDDLE, and secondaryResId on the positive button reports
     * RIGHT.
     */
    public static void showActionDialog(final Context context,
        int titleResId, int messageResId, int primaryResId, int neutralResId, int secondaryResId,
        final ActionListener listener) {
        if (context == null || listener == null) {
            // no-op
            return;
        }
        // cancelable(false) means that if every button id is 0 or less, no button exists to close
        // the dialog.
        MaterialDialog.Builder action = new MaterialDialog.Builder(context);
        action.content(messageResId);
        action.cancelable(false);
        if (titleResId > 0) {
            action.title(titleResId);
        }
        if (primaryResId > 0) {
            action.neutralText(primaryResId)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        listener.onAction(Action.LEFT);
                        dialog.dismiss();
                    }
                });
        }
        if (neutralResId > 0) {
            action.negativeText(neutralResId)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        listener.onAction(Action.MIDDLE);
                        dialog.dismiss();
                    }
                });
        }
        if (secondaryResId > 0) {
            action.positiveText(secondaryResId)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        listener.onAction(Action.RIGHT);
                        dialog.dismiss();
                    }
                });
        }
        action.build().show();
    }

    public static void showSaveToDraftPrompt(Context context, final ActionListener listener) {
        // Cancel reports LEFT, save to draft reports MIDDLE and abandon reports RIGHT.
        showActionDialog(context, R.string.mail_prompt_title,
            R.string.mail_prompt_save_to_draft, R.string.action_cancel,
            R.string.mail_action_save_to_draft, R.string.mail_action_abandon,
            listener);
    }

    public static void showDeleteSelectedPrompt(Context context, final ActionListener listener) {
        // Two-button form: LEFT for cancel, RIGHT for confirm.
        showConfirmDialog(context, R.string.mail_prompt_delete_selected_mails, listener);
    }

    public static void showMoveSelectedToTrashPrompt(Context context, final ActionListener listener) {
        // Cancel reports LEFT, move to trash reports MIDDLE and okay reports RIGHT.
        showActionDialog(context, R.string.mail_prompt_title,
            R.string.mail_prompt_delete_selected_mails, R.string.action_cancel,
            R.string.mail_action_move_to_trash, R.string.okay_action,
            listener);
    }

    public static void showDeleteMailPrompt(Context context, final ActionListener listener) {
        showConfirmDialog(context, R.string.mail_prompt_delete_the_mail, listener);
    }

    public static void showMoveMailToTrashPrompt(Context context, final ActionListener listener) {
        // Same button mapping as showMoveSelectedToTrashPrompt, with the single-mail message.
        showActionDialog(context, R.string.mail_prompt_title,
            R.string.mail_prompt_delete_the_mail, R.string.action_cancel,
            R.string.mail_action_move_to_trash, R.string.okay_action,
            listener);
    }
}
