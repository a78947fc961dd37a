/*
 * Adapts ClearSpaceUtils to CacheItem for Notify_4 data in its two-level parent/leaf folder.
 * getSize measures that folder, getDeleteSize dry-runs the 7-day file cleanup, and excute deletes
 * those files while leaving the database rows.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;

import com.ixmelor.android.agents.LocalDataMeta;
import com.zaltavio.hbzy.deamon.cache.CacheItem;

public class NoticeClearSpaceHandle implements CacheItem{
    
    public static final String NOTIFY_4 = LocalDataMeta.Notify_4.getDataCode();
    
    public Context mContext;
    
    public NoticeClearSpaceHandle(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void excute() {
        ClearSpaceUtils.deleteAttams(LocalDataMeta.Notify_4, 7, mContext, true);
    }

    @Override
    public long getSize() {
        return ClearSpaceUtils.getNotifySize(LocalDataMeta.Notify_4);
    }

    @Override
    public long getDeleteSize() {
        return ClearSpaceUtils.deleteAttams(LocalDataMeta.Notify_4, 7, mContext, false);
    }


}
