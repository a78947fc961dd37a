/*
 * Registers a NewsClearSpaceHandle with CacheManager, keyed by the News data code, when the app
 * configuration loads.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;

import com.zaltavio.hbzy.deamon.cache.CacheManager;
import com.zaltavio.hbzy.main.App;

public class NewsApp extends App{
    @Override
    public void loadConfig(Context context) {
        CacheManager.put(NewsClearSpaceHandle.NEWS, new NewsClearSpaceHandle(context));
    }
}
