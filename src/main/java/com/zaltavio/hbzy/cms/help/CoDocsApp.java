/*
 * Registers a CoDocsClearSpaceHandle with CacheManager, keyed by the CoDocs data code, when the
 * app configuration loads.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;

import com.zaltavio.hbzy.deamon.cache.CacheManager;
import com.zaltavio.hbzy.main.App;

public class CoDocsApp extends App{

    @Override
    public void loadConfig(Context context) {
        CacheManager.put(CoDocsClearSpaceHandle.CODOCS, new CoDocsClearSpaceHandle(context));
    }

}
