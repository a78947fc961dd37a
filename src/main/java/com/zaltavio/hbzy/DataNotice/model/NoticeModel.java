/*
 * Holds one notice's title, content, author and date as plain strings, with getters and setters
 * and no validation.
 */
package com.zaltavio.hbzy.DataNotice.model;

public class NoticeModel {
	private String title;
	private String content;

	/**
	 * The date stays an unparsed string, so whatever format the caller sets is kept.
	 */
	private String date;
	private String author;


	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}	
}
