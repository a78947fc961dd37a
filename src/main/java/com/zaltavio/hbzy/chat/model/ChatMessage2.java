/*
 * Adds a message body and file details (name, size, id) to Message2. The file fields have setters
 * only, so nothing here can read them back.
 */
package com.zaltavio.hbzy.chat.model;

public class ChatMessage2 extends Message2 {
	private String body;
	// 文件详情：名称、大小、标识
	private String name;
	private String size;
	private String id;

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 *  消息体
	 *
	 * @return  the body @title body
	 */
	public String getBody() {
		return body;
	}

	/**
	 *  消息体
	 *
	 * @param   body    
	 */
	public void setBody(String body) {
		this.body = body;
	}
}
