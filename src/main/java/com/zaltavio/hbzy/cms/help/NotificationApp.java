/*
 * Registers a NotificationClearSpaceHandle with CacheManager, keyed by the Notify_9 data code,
 * when the app configuration is loaded.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;

import com.zaltavio.hbzy.deamon.cache.CacheManager;
import com.zaltavio.hbzy.main.App;

public class NotificationApp extends App{
    @Override
    public void loadConfig(Context context) {
        CacheManager.put(NotificationClearSpaceHandle.NOTIFY_9, new NotificationClearSpaceHandle(context));
    }
}
