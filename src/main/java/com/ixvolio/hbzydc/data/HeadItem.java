package com.ixvolio.hbzydc.data;

import java.util.ArrayList;

/** One column of a report's table head; grouped columns hold their sub-columns in children. */
public class HeadItem {
	public String id;
	public String pid;
	public String caption;
	public String name;
	public String action;
	public boolean orderable;
	public boolean visible;
	/**
	 * Null or empty for a leaf column. ReportAdapter flattens only one level of these.
	 */
	public ArrayList<HeadItem> children;
}
