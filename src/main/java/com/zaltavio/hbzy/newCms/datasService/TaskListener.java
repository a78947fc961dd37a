package com.zaltavio.hbzy.newCms.datasService;

/**
 * Receives progress, completion, cancel and error results alike.
 */
public interface TaskListener {
    /**
     * 当DataService返回异步任务结果时
     *
     * @param result
     *            回调对象
     */
    void onResult(TaskResult result);

}
