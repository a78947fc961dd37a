/*
 * Turns one push message into user-facing output: a status-bar notification, a modal dialog, or a
 * direct action. A caller first calls handle, which by default reports the message as handled at
 * once; subclasses may load data before calling back. After that, execute posts a notification
 * whose tap intent carries the message id, while showPendingDialog shows a dialog whose buttons
 * come from getActionIds. The dialog's detail button runs performAction, which subclasses override
 * to open their own screen. The message id and push message are fixed at construction and read by
 * every step.
 */
package com.zaltavio.hbzy.mqtt.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import com.blankj.utilcode.util.ActivityUtils;
import com.ixmelor.android.ProtectPassword.ReLoginActivity;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.Notifications;
import com.zaltavio.hbzy.SessionManager;
import com.zaltavio.hbzy.messages.PushMessageController;
import com.zaltavio.hbzy.mqtt.PushMessage;

public abstract class BaseMessageHandler {
    /**
     * Button label resource ids. The first entry labels the dismiss button and an optional second
     * entry labels the button that runs performAction.
     */
    static final int[] ACTION_CLOSE_ONLY = new int[]{R.string.action_close};
    static final int[] ACTION_CLOSE_AND_DETAIL = new int[]{R.string.action_close, R.string.action_goto_detail};

    /**
     * Narrowed to int, this also serves as the notification id and the pending intent request
     * code.
     */
    protected final long messageId;
    protected final PushMessage pushMessage;

    protected BaseMessageHandler(long messageId, PushMessage pushMessage) {
        this.messageId = messageId;
        this.pushMessage = pushMessage;
    }

    public long getMessageId() {
        return messageId;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    /**
     * By default this reports the message as handled synchronously. Subclasses that must fetch
     * data first override it and call back later. A null callback means nothing is reported.
     */
    public void handle(ResultCallback callback){
    	if(callback!= null){
    		callback.onResult(true, this);
    	}
    }
    
    /**
     * The activity is chosen by login state: when logged out, the controller is asked for a
     * context for the pending state. With no activity the message is dropped with a debug log;
     * otherwise the dialog is shown. Subclasses replace this to open their target screen.
     */
    protected void performAction() {
    	Activity activity = PushMessageController.INSTANCE.getContextToShowPushMessage(isUserLoggedOut());
    	if(activity == null) {
            DebugLog.logDebug("MessageProcessor", "activity is null. ignore this message");
            return;
        }

        showDialog(activity);
    }
    
    private boolean isUserLoggedOut(){
    	return !SessionManager.instance.isLoggedIn();
    }
    
    /**
     * 应用在后台时：在通知栏提示，点击通知后执行 executeAction
     */
    public void execute(){
        showNotification();
    }

    /**
     * 应用在前台时不提示
     */
    public void discard(){
    }

    /**
     * A notification is posted only when some activity is on top, since it and its pending intent
     * need one as context.
     */
    public void showNotification(){
        Activity topActivity = ActivityUtils.getTopActivity();
        if(topActivity != null) {
            Notifications.NotificationOptions notificationOptions = createNotificationOptions();
            Notifications.showNotification(topActivity, (int) messageId, notificationOptions);
        }
    }
    
    public void showPendingDialog(){
        showDialogFor(true);
    }
    
    public void executeAction(){
        performAction();
    }
    
    /**
     * The dialog is shown on the activity chosen for the given state. With no activity the message
     * is logged and ignored.
     */
    private void showDialogFor(boolean forPendingState){
    	Activity activity = getActivity(forPendingState);
        if(activity == null) {
            DebugLog.logDebug("MessageProcessor", "activity is null. ignore this message");
            return;
        }

        showDialog(activity);
    }
    
    
    /**
     * The dialog is built non-cancelable, so the user must press one of its buttons to close it.
     */
    private void showDialog(Activity activity){
        Pair<Integer, Integer> buttonPair = getButtonPair();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder
                .setMessage(getMessageText())
                .setTitle(getNotificationTitle())
                .setCancelable(false);
        // A zero second id means a single button that only dismisses. Otherwise the left button
        // dismisses, and the right one runs performAction and then dismisses.
        if (buttonPair.second == 0) {
            alertDialogBuilder.setNegativeButton(buttonPair.first, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            alertDialogBuilder.setNegativeButton(buttonPair.first, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setPositiveButton(buttonPair.second, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performAction();
                    dialog.dismiss();
                }
            });
        }
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Maps getActionIds to left and right label ids. A null or empty array falls back to close
     * only. A one-entry array gives 0 on the right, e.g. {close} yields (close, 0) and a
     * single-button dialog. Entries past the second are ignored.
     */
    private Pair<Integer, Integer> getButtonPair(){
        int[] actions = getActionIds();
        if(actions == null || actions.length < 1) {
            actions = BaseMessageHandler.ACTION_CLOSE_ONLY;
        }

        int left = actions[0];
        int right = actions.length > 1 ? actions[1] : 0;

        return Pair.create(left, right);
    }
    
    /**
     * The default offers close plus go-to-detail; override this to change the dialog buttons.
     */
    protected int[] getActionIds(){
        return BaseMessageHandler.ACTION_CLOSE_AND_DETAIL;
    }
    
    /**
     * Logged-out users get the activity for the pending state.
     */
    public Activity getCurrentActivity(){
        return getActivity(isUserLoggedOut());
    }
    
    public Activity getActivity(boolean forPendingState) {
		return PushMessageController.INSTANCE.getActivityToShowPushMessage(forPendingState);
	}

	/**
	 * Combines the notification icon, the title, the raw message content and the tap intent, then
	 * sets the options for when-time, alert-once and ongoing.
	 */
	protected Notifications.NotificationOptions createNotificationOptions(){
        Notifications.NotificationOptions options = new Notifications.NotificationOptions(R.drawable.ic_notification, getNotificationTitle(), getContent(), createPendingIntent());
        options.setShowWhen().setOnlyAlertOnce().setOngoing();
        return options;
    }
    
    private String getContent(){
        return pushMessage.getMessageContent();
    }

    public String getDescription(){
        return pushMessage.toString();
    }
    
    /**
     * The intent carries the message id under PUSH_MESSAGE_ID so the opened screen can locate the
     * message. It is null when no activity is on top.
     */
    protected PendingIntent createPendingIntent(){
        Activity activity = ActivityUtils.getTopActivity();
        if(activity != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("PUSH_MESSAGE_ID", messageId);
            return Notifications.createPendingIntent(activity, getTargetActivity(), (int) messageId, bundle);
        }

        return null;
    }

    /**
     * This is the screen a notification tap opens; subclasses may override it.
     */
    protected Class getTargetActivity(){
        return ReLoginActivity.class;
    }
    
    protected String getMessageText(){
    	String pushType = pushMessage.getPushType();
    	if(pushType.equalsIgnoreCase("ZYXW")){
        	return " [星辰新闻]发布了一篇新的星辰新闻《" + pushMessage.getTitle() + "》";
        }
        else if(pushType.equalsIgnoreCase("mail") || pushType.equalsIgnoreCase("EMAIL")){
            return "[邮件]您收到一封新邮件《" + pushMessage.getTitle() + "》";
        }
        else if(pushType.equalsIgnoreCase("todo") 
        		|| pushType.equalsIgnoreCase("toread") 
        		|| pushType.equalsIgnoreCase("apply")){
        	return "[OA]您有新的待办任务《" + pushMessage.getTitle() + "》";
        }
        else if(pushType.equalsIgnoreCase("ZYGG")){
        	return "[星辰公告]发布了一篇新的星辰公告《" + pushMessage.getTitle() + "》";
        }
        else {
        	return pushMessage.getMessageContent();
        }

    }
    
    /**
     * The same fixed title is used for both the dialog and the notification.
     */
    protected String getNotificationTitle(){
    	return "消息";
    }

}
