/*
 * Registers a NoticeClearSpaceHandle with CacheManager, keyed by the Notify_4 data code, when the
 * app configuration loads.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;

import com.zaltavio.hbzy.deamon.cache.CacheManager;
import com.zaltavio.hbzy.main.App;

public class NoticeApp extends App{
    @Override
    public void loadConfig(Context context) {
        CacheManager.put(NoticeClearSpaceHandle.NOTIFY_4, new NoticeClearSpaceHandle(context));
    }
}
