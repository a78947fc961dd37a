/*
 * Holds one phone number entry with sort index, type, status and level values. Only the number and
 * level can be read back; the other fields have setters only.
 */
package com.zaltavio.hbzy.contact.adapter;

public class PhoneNumberItem {
	private int sortIndex;
	private int type;
	private String number;
	private int status;
	private int level;
	
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	
}
