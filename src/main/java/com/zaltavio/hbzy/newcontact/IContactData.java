package com.zaltavio.hbzy.newcontact;

/**
 * 通讯录树中的一项（单位或联系人）
 */
public interface IContactData {

    String getOrgId();

    /**
     * Name shown for this unit or contact in the tree.
     */
    String getDisplayName();

    /**
     * 是否为顶级单位（没有上级）
     */
    boolean isTopOrg();

    /**
     * 是否为联系人（而不是单位）
     */
    boolean isContact();
}
