package com.ixmelor.android.myentity;

import java.util.List;

/**
 * 第三方应用的菜单
 */
public class ThirdAppMenu {
    public String appId;
    public String menuId;
    public String menuName;
    public String menuValue;
    public String menuType;
    public int menuLevel;
    public String parentMenuId;
    /**
     * Nested submenus. Gson leaves this null when the JSON has none.
     */
    public List<ThirdAppMenu> children;
}
