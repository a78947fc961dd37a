// Stand-in for RollViewPager (com.jude:rollviewpager): what RollPagerView tells its page hint (the dots).
package com.jude.rollviewpager;

public interface HintView {
    void initView(int length);

    void setCurrent(int current);
}
