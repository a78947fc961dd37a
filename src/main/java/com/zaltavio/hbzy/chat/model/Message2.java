package com.zaltavio.hbzy.chat.model;

/**
 * Plain holder with no checks; every field stays null until set.
 */
public class Message2
  
{
	private String sender;
	private String receiver;
	private String content;

	/**
	 *  发送者
	 *  
	 * @return  the sender @title sender
	 */
	public String getSender() {
		return sender;
	}

	/**
	 *  发送者
	 *
	 * @param   sender    
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 *  接受者
	 *
	 * @return  the receiver @title receiver
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 *  接受者 
	 *
	 * @param   receiver    
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 *  消息内容
	 *
	 * @return  the content @title content
	 */
	public String getContent() {
		return content;
	}

	/**
	 *  消息内容
	 *
	 * @param   content    
	 */
	public void setContent(String content) {
		this.content = content;
	}
	

	/**
	 *  文件名：parseFileInfo 把文件信息的 NAME 存为 receiver
	 */
	public String getFileName() {
		// Shares the receiver field, so setting either one changes the other.
		return receiver;
	}
}
