package com.zaltavio.hbzy.contact;

/**
 * 旧主题下的选项对话框：同 ItemChoseDialog，只是清单里的主题不同
 */
public class ItemChoseDialogOld extends ItemChoseDialog {
}
