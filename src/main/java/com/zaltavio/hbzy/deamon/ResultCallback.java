package com.zaltavio.hbzy.deamon;

/**
 * @hide 任务请求者能够处理回调结果
 */
public interface ResultCallback {
	
	/**
	 * 响应结果
	 * 
	 * @param result 异步结果。
	 */
	public void onResult (OADeamonTaskResult result);
}
