package com.zaltavio.hbzy.oa;

/**
 * OA工作项目的表单页：表单所属的系统（from），以及表单内容是否被修改过
 */
public class OAContentPage {

	private final String from;
	private boolean mModify;

	public OAContentPage(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Set to true once a signature or idiom result has been filled into the form.
	 */
	public void setmModify(boolean modify) {
		this.mModify = modify;
	}
}
