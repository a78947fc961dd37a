/*
 * Pages a fixed list of prebuilt emoticon grid views in a ViewPager. Each page's key object is its
 * own view, which is added on instantiate and removed on destroy.
 */
package com.zaltavio.hbzy.chat.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情适配器
 */
public class FacePagerAdapter extends PagerAdapter {

    // 表情页面list
    private List<View> views;

    /**
     * 初始化数据
     *
     * @param views 表情页面
     */
    public FacePagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        // Returning the view itself as the key is what lets isViewFromObject match by identity.
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
