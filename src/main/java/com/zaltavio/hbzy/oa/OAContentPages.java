package com.zaltavio.hbzy.oa;

/**
 * OA表单页的共用状态
 */
public class OAContentPages {

	/** 表单页已转入后台：附件下载结束时不再提示、不打开文件 */
	public static boolean paused = false;
}
