/*
 * Adapts ClearSpaceUtils to CacheItem for the News data. getSize reports the folder size,
 * getDeleteSize dry-runs the 7-day cleanup, and excute performs it, also removing rows older than
 * 30 days.
 */
package com.zaltavio.hbzy.cms.help;

import android.content.Context;

import com.ixmelor.android.agents.LocalDataMeta;
import com.zaltavio.hbzy.deamon.cache.CacheItem;

public class NewsClearSpaceHandle implements CacheItem{
    
    public static final String NEWS = LocalDataMeta.News.getDataCode();
    
    private Context mContext;
    
    public NewsClearSpaceHandle(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void excute() {
        ClearSpaceUtils.deleteAttams(LocalDataMeta.News, 7, 30, mContext, true);
    }

    @Override
    public long getSize() {
        return ClearSpaceUtils.getSize(LocalDataMeta.News);
    }

    @Override
    public long getDeleteSize() {
        return ClearSpaceUtils.deleteAttams(LocalDataMeta.News,7, 30, mContext, false);
    }


}
