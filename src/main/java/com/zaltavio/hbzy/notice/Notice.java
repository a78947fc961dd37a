package com.zaltavio.hbzy.notice;

/**
 * One notice (公告) of a list: as the server lists it (cms_id/docId, title, publish time, author, read status,
 * attachment flag) or as the local table T_GGTABLE keeps it, column by column
 * (id, datatitle, datatime, datatype, datafjtype, noticeread, author).
 */
public class Notice {
    private String id;
    private String title;
    private String time;
    private String type;
    private String attachment;
    private String readStatus;
    private String author;
    private String flag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The title, the line a list shows. */
    public String getContent() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    /**
     * Shares the time field with setCreateDate and setColumn3, and the last call wins.
     */
    public void setPublishTime(String publishTime) {
        this.time = publishTime;
    }

    public void setCreateDate(String createDate) {
        this.time = createDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** "0" unread, "1" read. */
    public String getReadState() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    /** The author (publishing unit), the second line of a list item. */
    public String getBodyText() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Shares the author field with setAuthor and setColumn7, and the last call wins.
     */
    public void setCreatorName(String creatorName) {
        this.author = creatorName;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public boolean hasAttachment() {
        // Null, empty or "0" means no attachment. Any other value, e.g. "1", means there is one.
        return attachment != null && !attachment.isEmpty() && !"0".equals(attachment);
    }

    /**
     * setColumn1 to setColumn7 fill the fields in the table's column order.
     */
    public void setColumn1(String id) {
        this.id = id;
    }

    public void setColumn2(String title) {
        this.title = title;
    }

    public void setColumn3(String time) {
        this.time = time;
    }

    public void setColumn4(String type) {
        this.type = type;
    }

    public void setColumn5(String attachment) {
        this.attachment = attachment;
    }

    public void setColumn6(String readStatus) {
        this.readStatus = readStatus;
    }

    public void setColumn7(String author) {
        this.author = author;
    }
}
