package com.zaltavio.hbzy.contact;

/**
 * 分组标题：组织、群组列表里一组条目之上的标题行（如“下属组织”“我的群”）
 */
public class GroupHead {
    /**
     * Holds only the title text and never changes.
     */
    private final String headName;

    public GroupHead(String headName) {
        this.headName = headName;
    }

    public String getHeadName() {
        return headName;
    }
}
