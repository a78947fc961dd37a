package com.ixvolio.hbzydc.data;

/** The viewtype of a think (association) item sent by the analysis server. */
public enum ViewType {
	/**
	 * getValue gives the server's lowercase spelling for each constant.
	 */
	CHANGE_OBJ("changeobj"), SELECT_CHANGE("selectchange"), SELECT("select");

	private final String value;

	ViewType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
