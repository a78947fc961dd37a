/*
 * Registers a cache cleaner for one app id with CacheManager when the app loads its configuration.
 * The cleaner measures and deletes that app's stored data through ClearSpaceUtils.
 */
package com.zaltavio.hbzy.newCms;

import android.content.Context;

import com.ixmelor.android.agents.LocalDataMeta;
import com.zaltavio.hbzy.cms.help.ClearSpaceUtils;
import com.zaltavio.hbzy.deamon.cache.CacheItem;
import com.zaltavio.hbzy.deamon.cache.CacheManager;
import com.zaltavio.hbzy.main.App;

/**
 * 注册缓存管理
 */
public class NewCmsApp extends App{
    private String appId;

    public NewCmsApp(String appId){
        this.appId = appId;
    }
    @Override
    public void loadConfig(Context context) {
        // The cleaner keeps the context passed in here and uses it for later deletions.
        CacheManager.put(appId, new CacheCleaner(context, appId));
    }

    public class CacheCleaner implements CacheItem{
        private Context context;
        private String cacheKey;
        private LocalDataMeta dataMeta;
        public CacheCleaner(Context context, String cacheKey){
            this.context = context;
            this.cacheKey = cacheKey;
            // Built from the cache key alone; all three methods share this meta.
            dataMeta=new LocalDataMeta(cacheKey, null, null, null, 0, 0);
        }
        @Override
        public void excute() {
            // Makes the same call as getDeleteSize, except that the last argument is true here and
            // false there.
            ClearSpaceUtils.ecmDeleteAttr(dataMeta, 7, context, true);
        }

        @Override
        public long getSize() {
            return ClearSpaceUtils.getSize(dataMeta);
        }

        @Override
        public long getDeleteSize() {
            return ClearSpaceUtils.ecmDeleteAttr(dataMeta, 7, context, false);
        }
    }
}
