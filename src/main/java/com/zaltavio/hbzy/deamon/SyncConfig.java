/*
 * Plain holder for a labelled list of sync items, each of them a name, a value and a type string;
 * there is no logic beyond the getters and setters.
 */
package com.zaltavio.hbzy.deamon;

import java.util.List;

public class SyncConfig {
	
	private String label;
	private List<SyncItem> items;
	
	public String getLabel () {
		return label;
	}
	
	public void setLabel (String label) {
		this.label = label;
	}
	
	public List<SyncItem> getItems () {
		return items;
	}
	
	public void setItems (List<SyncItem> items) {
		this.items = items;
	}
	
	/**
	 * Each entry holds three independent strings with no checks between them.
	 */
	public static class SyncItem {
		
		private String name;
		private String value;
		private String type;
		
		public String getName () {
			return name;
		}
		
		public void setName (String name) {
			this.name = name;
		}
		
		public String getValue () {
			return value;
		}
		
		public void setValue (String value) {
			this.value = value;
		}
		
		public String getType () {
			return type;
		}
		
		public void setType (String type) {
			this.type = type;
		}
	}
}
