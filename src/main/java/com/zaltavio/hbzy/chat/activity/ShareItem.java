/*
 * Data holder for a shared item's id, title, description and url.
 */
package com.zaltavio.hbzy.chat.activity;

/**
 * 工作圈发布对象
 */

public class ShareItem {
    public String id;
    public String title;
    public String description;
    public String url;

    @Override
    public boolean equals(Object obj) {
        // Two items are equal only when this id is non-null and equals the other item's id; title,
        // description and url are ignored.
        if (obj != null) {
            ShareItem shareItem = (ShareItem) obj;
            return id != null ? id.equals(shareItem.id) : false;
        }

        return false;
    }
}
