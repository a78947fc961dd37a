/*
 * Adapts ClearSpaceUtils to CacheItem for Notify_31 data in its two-level parent/leaf folder.
 * getSize measures that folder, getDeleteSize dry-runs the 7-day file cleanup, and excute deletes
 * those files while leaving the database rows.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;

import com.ixmelor.android.agents.LocalDataMeta;
import com.zaltavio.hbzy.deamon.cache.CacheItem;

public class MeetingClearSpaceHandle implements CacheItem {
    
    public static final String NOTIFY_31 = LocalDataMeta.Notify_31.getDataCode();
    
    private Context mContext;
    
    public MeetingClearSpaceHandle(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void excute() {
        ClearSpaceUtils.deleteAttams(LocalDataMeta.Notify_31, 7, mContext, true);
    }

    @Override
    public long getSize() {
        return ClearSpaceUtils.getNotifySize(LocalDataMeta.Notify_31);
    }

    @Override
    public long getDeleteSize() {
        return ClearSpaceUtils.deleteAttams(LocalDataMeta.Notify_31, 7, mContext, false);
    }

}
