/*
 * Builds and shows the three notifications for outgoing mail: an in-progress one with a percent
 * bar, and colored failure and success ones. Each is posted through
 * Notifications.showNotificationSafe under the id the caller supplies, with the subject as its
 * text.
 */
package com.zaltavio.mail.model;

import android.content.Context;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.Notifications;

public abstract class MailNotifications {

    public static void showSendingNotification(Context context, int notificationId, String subject, int percent) {
        // Concatenating with an empty string turns a null subject into the text "null" instead of
        // passing null.
        Notifications.NotificationOptions options = new Notifications.NotificationOptions(R.drawable.ic_notification, "正在发邮件...", "" + subject);
        options.setShowProgress().setProgress(percent);
        Notifications.showNotificationSafe(context, notificationId, options);
    }

    public static void showSendFailedNotification(Context context, int notificationId, String subject) {
        Notifications.NotificationOptions options = new Notifications.NotificationOptions(R.drawable.ic_notification, "邮件发送失败", "" + subject);
        options.setColored();
        Notifications.showNotificationSafe(context, notificationId, options);
    }

    public static void showSendSuccessNotification(Context context, int notificationId, String subject) {
        Notifications.NotificationOptions options = new Notifications.NotificationOptions(R.drawable.ic_notification, "邮件发送成功", "" + subject);
        options.setColored();
        Notifications.showNotificationSafe(context, notificationId, options);
    }
}
