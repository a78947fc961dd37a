package com.zaltavio.hbzy.page;

import com.ixmelor.android.myentity.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心的一页：所属应用（栏目上级）及其图标项
 */
public class GridPage {
    private final int id;
    private final String title;
    private final String appId;
    private final List<AppItem> items = new ArrayList<AppItem>();

    /**
     * Without an appId the page gets the empty string, never null.
     */
    public GridPage(int id, String title) {
        this(id, title, "");
    }

    public GridPage(int id, String title, String appId) {
        this.id = id;
        this.title = title;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * This is the live list, not a copy, so callers and addItem change the same items.
     */
    public List<AppItem> getItems() {
        return items;
    }

    public void addItem(AppItem item) {
        items.add(item);
    }
}
