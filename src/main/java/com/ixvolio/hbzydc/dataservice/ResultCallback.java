package com.ixvolio.hbzydc.dataservice;

/**
 * 异步任务结果回调
 */
public interface ResultCallback {
    /**
     * 异步任务结果回调
     * @param result {@link DCDataTaskResult}异步加载结果数据封装对象
     */
    void onResult(DCDataTaskResult result);
}
