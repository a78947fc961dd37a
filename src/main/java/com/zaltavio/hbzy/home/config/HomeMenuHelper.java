package com.zaltavio.hbzy.home.config;

import com.zaltavio.hbzy.home.config.beans.HomeConfigBean;
import com.zaltavio.hbzy.home.config.beans.ScyxUnreadCounts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 首页菜单：一次配置的全部功能项，按上级取下级，并写入缓存大小与未读数
 */
public class HomeMenuHelper {

    /** 清除缓存 */
    static final String FUNC_CLEAR_CACHE = "QCHC";

    private final List<HomeConfigBean.ConfigItem> items;

    public HomeMenuHelper(List<HomeConfigBean.ConfigItem> items) {
        // A null list becomes empty, so the methods below never see null.
        this.items = items == null ? new ArrayList<HomeConfigBean.ConfigItem>() : items;
    }

    /**
     * parentId 下有权限的项，按排序号
     */
    public List<HomeConfigBean.ConfigItem> getVisibleChildren(String parentId) {
        List<HomeConfigBean.ConfigItem> children = new ArrayList<>();
        for (HomeConfigBean.ConfigItem item : items) {
            // A null parentId matches nothing and gives an empty list.
            if (item.isVisible() && parentId != null && parentId.equals(item.getParentId())) {
                children.add(item);
            }
        }
        // Integer.compare avoids overflow, and the stable sort keeps configuration order for equal
        // funcSort values.
        Collections.sort(children, (a, b) -> Integer.compare(a.funcSort, b.funcSort));
        return children;
    }

    /**
     * 清除缓存项显示的缓存大小
     */
    public void applyFunSize(String size) {
        for (HomeConfigBean.ConfigItem item : items) {
            if (FUNC_CLEAR_CACHE.equals(item.funcCode)) {
                // Every item with the clear-cache code gets the size text as given.
                item.funSize = size;
            }
        }
    }

    /**
     * 市场营销各项的未读数
     */
    public void applyUnreadCounts(ScyxUnreadCounts counts) {
        Map<String, Integer> byFuncCode = UnreadCountLoader.countsByFuncCode(counts);
        for (HomeConfigBean.ConfigItem item : items) {
            Integer count = byFuncCode.get(item.funcCode);
            // Items with no entry in the map keep their previous count.
            if (count != null) {
                item.funUnread = String.valueOf(count);
            }
        }
    }
}
