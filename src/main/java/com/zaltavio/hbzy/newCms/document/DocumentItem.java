/*
 * Public-field record for one entry in a Document2 list. The four-argument constructor fills name,
 * displayType, value and tag; signer, title, key, label and extra stay null until set.
 */
package com.zaltavio.hbzy.newCms.document;

public class DocumentItem {

    public DocumentItem() {

    }

    public DocumentItem(String name, String displayType, String value, String tag) {
        super();
        this.name = name;
        this.displayType = displayType;
        this.value = value;
        this.tag = tag;
    }

    public String name;//名称
    public String displayType;//呈现类型（显示标记）
    public String value;//值
    public String tag;//附加标签(区分)
    public String signer;//被签者
    public String title;
    public String key;
    public String label;
    public String extra;
}
