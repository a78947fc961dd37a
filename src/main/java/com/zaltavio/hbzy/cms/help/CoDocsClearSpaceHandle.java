/*
 * Adapts ClearSpaceUtils to CacheItem for the CoDocs data. getSize reports the folder size,
 * getDeleteSize dry-runs the 7-day cleanup, and excute performs it, also removing rows older than
 * 30 days.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;

import com.ixmelor.android.agents.LocalDataMeta;
import com.zaltavio.hbzy.deamon.cache.CacheItem;

public class CoDocsClearSpaceHandle implements CacheItem{
    
    /**
     * Key under which CoDocsApp registers this handle in CacheManager.
     */
    public static final String CODOCS = LocalDataMeta.CoDocs.getDataCode();
    
    private Context mContext;
    
    public CoDocsClearSpaceHandle(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void excute() {
        ClearSpaceUtils.deleteAttams(LocalDataMeta.CoDocs, 7, 30, mContext, true);
    }

    @Override
    public long getSize() {
        return ClearSpaceUtils.getSize(LocalDataMeta.CoDocs);
    }

    @Override
    public long getDeleteSize() {
        return ClearSpaceUtils.deleteAttams(LocalDataMeta.CoDocs,7, 30, mContext, false);
    }


}
