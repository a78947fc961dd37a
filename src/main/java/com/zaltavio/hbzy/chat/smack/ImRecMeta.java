/*
 * Plain holder for four text parts (title, summary, detail, note); only title and detail can be
 * read back here, while summary and note have setters only.
 */
package com.zaltavio.hbzy.chat.smack;

public class ImRecMeta {
    private String title;
    private String summary;
    private String detail;
    private String note;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }


    public void setNote(String note) {
        this.note = note;
    }
}
