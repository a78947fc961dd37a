/*
 * Registers a MeetingClearSpaceHandle with CacheManager, keyed by the Notify_31 data code, when
 * the app configuration loads.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;

import com.zaltavio.hbzy.deamon.cache.CacheManager;
import com.zaltavio.hbzy.main.App;

public class MeetingApp  extends App{
    @Override
    public void loadConfig(Context context) {
        CacheManager.put(MeetingClearSpaceHandle.NOTIFY_31, new MeetingClearSpaceHandle(context));
    }

}
