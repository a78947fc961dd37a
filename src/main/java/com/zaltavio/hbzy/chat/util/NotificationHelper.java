/*
 * Gives each jid a stable notification id and cancels the system notification shown under that id.
 * getNotificationId hands out ids from a counter and stores them, so a jid keeps the same id on
 * every call. cancelNotification looks the id up without removing it.
 */
package com.zaltavio.hbzy.chat.util;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {

    private Map<String, Integer> pendingIds;
    private Map<String, Integer> notificationIds;
    private int lastId;
    private Context context;
    private static NotificationManager notificationManager;

    private static NotificationHelper instance;

    public NotificationHelper(Context context) {
        pendingIds = new HashMap<String, Integer>(2);
        notificationIds = new HashMap<String, Integer>(2);
        // Ids start at 3 because of the pre-increment: the first new jid gets 3, the next gets 4,
        // and a repeated jid gets its stored id back.
        lastId = 2;
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance(Context context) {
        if(instance==null) {
            instance = new NotificationHelper(context);
        } else {
            return instance;
        }
        return instance;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public Map<String, Integer> getPendingIds() {
        return pendingIds;
    }

    public Map<String, Integer> getNotificationIds() {
        return notificationIds;
    }

    public int getNotificationId(String jid) {
        int id;
        if (notificationIds.containsKey(jid)) {
            id = notificationIds.get(jid);
        } else {
            id = ++lastId;
            notificationIds.put(jid, id);
        }
        return id;
    }

    /**
     * Unknown jids are ignored, and the mapping is kept, so a later notification for the jid
     * reuses the same id.
     */
    public void cancelNotification(String jid) {
        //取消通知
        if (notificationIds.containsKey(jid)) {
            final int id = notificationIds.get(jid);
            notificationManager.cancel(id);
        }
    }
}
