/*
 * Sortable item whose natural order is by sortKey, which is set and read through the summary
 * accessors; title also serves as the app id.
 */
package com.ixmelor.android.myentity;

public class SortableEntity implements Comparable {
    private String title;

    private String subtitle;

    private String sortKey;

    private String link;

    private int sortOrder;

    private int flag;

    private long modifyTime;

    private long createTime;

    @Override
    public int compareTo(Object obj) {
        // The argument is cast without a check, so comparing with any other type throws
        // ClassCastException.
        SortableEntity other = (SortableEntity) obj;
        return this.compareSortKey(other);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 客户端应用的代码（CODE，即 title） */
    public String getAppId() {
        // Returns the same field as getTitle.
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return sortKey;
    }

    public void setSummary(String summary) {
        this.sortKey = summary;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Orders non-null keys by String.compareTo and puts null keys last: "a" against null gives -1,
     * null against "a" gives 1, and two nulls give 0. obj itself must be non-null.
     */
    public int compareSortKey(SortableEntity obj) {
        if (this.sortKey != null) {
            return obj.sortKey == null ? -1 : this.sortKey.compareTo(obj.sortKey);
        } else if (this.sortKey == null && obj.sortKey == null) {
            return 0;
        }

        return 1;
    }
}
