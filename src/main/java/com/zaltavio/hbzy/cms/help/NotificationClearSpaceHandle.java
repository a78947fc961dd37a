/*
 * Adapts ClearSpaceUtils to CacheItem for Notify_9 data in its two-level parent/leaf folder.
 * getSize measures that folder, getDeleteSize dry-runs the 7-day file cleanup, and excute deletes
 * those files while leaving the database rows.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;

import com.ixmelor.android.agents.LocalDataMeta;
import com.zaltavio.hbzy.deamon.cache.CacheItem;

public class NotificationClearSpaceHandle implements CacheItem{
    
    public static final String NOTIFY_9 = LocalDataMeta.Notify_9.getDataCode();
    
    public Context mContext;
    
    public NotificationClearSpaceHandle(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void excute() {
        ClearSpaceUtils.deleteAttams(LocalDataMeta.Notify_9, 7, mContext, true);
    }

    @Override
    public long getSize() {
        return ClearSpaceUtils.getNotifySize(LocalDataMeta.Notify_9);
    }

    @Override
    public long getDeleteSize() {
        return ClearSpaceUtils.deleteAttams(LocalDataMeta.Notify_9, 7, mContext, false);
    }


}
