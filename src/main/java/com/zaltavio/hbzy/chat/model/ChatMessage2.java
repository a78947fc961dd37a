package com.zaltavio.hbzy.chat.model;

public class ChatMessage2 extends Message2 {
	private String body;
	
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
