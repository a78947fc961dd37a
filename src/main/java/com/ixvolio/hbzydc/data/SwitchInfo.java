/*
 * Serializable switch choice holding a type, a value, a display caption and a selected flag;
 * toString yields type=value.
 */
package com.ixvolio.hbzydc.data;

import java.io.Serializable;

public class SwitchInfo implements Serializable{

	private static final long serialVersionUID = 6692502724941126359L;
	
	public boolean isSelect;
	public String type;
	public String value;
	public String caption; // 值的显示名字
	
	@Override
	public String toString() {
		return type + "=" + value;
	}

}
