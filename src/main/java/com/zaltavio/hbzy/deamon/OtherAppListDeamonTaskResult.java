/*
 * Serializable result holder for a second kind of background job. It carries only a result, a
 * result code and an error, and is filled through two chaining setters.
 */
package com.zaltavio.hbzy.deamon;

import java.io.Serializable;

/**
 * 后台任务结果类
 */
public class OtherAppListDeamonTaskResult implements Serializable, Cloneable {

    /**
     * @COMMENT 任务结果种类-完成
     */
    public static final int TASK_COMPLETE = 0x01;

    /**
     * @COMMENT 任务结果种类-出错
     */
    public static final int TASK_ERROR = 0x02;

    private static final long serialVersionUID = -994196750661463096L;

    /**
     * 任务完成结果
     */
    protected Object result;

    /**
     * 任务完成结果说明
     */
    protected int resultCode;

    /**
     * 任务错误
     */
    protected Throwable e;

    /**
     * e is left untouched, so a reused instance may still report an earlier error.
     */
    public OtherAppListDeamonTaskResult setTaskComplete(Object result, int resultCode) {
        this.result = result;
        this.resultCode = resultCode;
        return this;
    }

    /**
     * 设置任务失败
     *
     * @param resultCode @see resultCode
     * @param error      失败原因
     * @return OtherAppListDeamonTaskResult
     */
    public OtherAppListDeamonTaskResult setTaskError(int resultCode, Throwable error) {
        // result is left untouched here.
        this.resultCode = resultCode;
        this.e = error;
        return this;
    }

    public Throwable getE() {
        return e;
    }

    public Object getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }
}
