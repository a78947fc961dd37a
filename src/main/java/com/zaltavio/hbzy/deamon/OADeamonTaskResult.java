/*
 * Serializable value object that carries one background task's outcome: ids, result object or
 * error, result code, file name, task type and byte progress. setTaskComplete, setTaskError and
 * setTaskProgressing each fill only their own subset of fields and return this, so they chain off
 * a fresh instance, and any fields they skip keep their earlier values. OASyncDeamonTaskService
 * rebuilds its lookup key from taskType, id and id2, so these must match the request that started
 * the task. Task type constants are compared with ==, not masked: TASK_GET_COLUMNDETAIL (0x41)
 * contains the 0x40 bit of TASK_GET_WORKITEM, so a bit test for 0x40 would match both. The result
 * kinds 0x47 to 0x49 are a separate set of values from the task types.
 */
package com.zaltavio.hbzy.deamon;

import java.io.Serializable;

/**
 * 后台任务结果类
 */
public class OADeamonTaskResult implements Serializable, Cloneable {
    /**
     * 更新用户信息
     */
    public static final int TASK_UPDATE_USERINFO = 0x00010000;

    /**
     * 获取用户信息
     */
    public static final int TASK_GET_USERINFO = 0x00020000;

    /**
     * 未知任务
     */
    public static final int TASK_UNKNOW = 0x00000020;

    /**
     * 获取查看表单
     */
    public static final int TASK_GET_WORKITEM = 0x00000040;

    /**
     * 获取栏目详情
     */
    public static final int TASK_GET_COLUMNDETAIL = 0x00000041;

    /**
     * 获取历史意见
     */
    public static final int TASK_GET_HISTORY = 0x00000080;

    /**
     * 保存数据
     */
    public static final int TASK_SAVE_DATA = 0x00000100;

    /**
     * 获取后续环节
     */
    public static final int TASK_GET_NEXTBRACHER = 0x00000200;
    /**
     * 提交表单
     */
    public static final int TASK_COMMIT_WORKITEM = 0x00000400;

    /**
     * 获取参与者
     */
    public static final int TASK_GET_PATICIPANT = 0x00000800;

    /**
     * 获取附件
     */
    public static final int TASK_GET_FILE = 0x00001000;

    /**
     * 获取签名
     */
    public static final int TASK_GET_SIGNATURE = 0x00004000;
    /**
     * 公文查询
     */
    public static final int TASK_QUERY_CMS = 0x00002000;

    /**
     * 改密码
     */
    public static final int TASK_CHANGEPASSWORD = 0x00008000;


    /**
     * 获取公文
     */
    public static final int  TASK_GET_DOCUMENTS = 0x00080000;

    /**
     * 公文传阅未读列表
     */
    public static final int  TASK_GET_MARKTING_UNREAD = 0x00400000;

    /**
     * 下载图片
     */
    public static final int TASK_GET_PIC = 0x00200000;

    /**
     * 传阅
     */
    public static final int TASK_TRANSCOMMAND = 0x00100000;

    /**
     * post info
     */
    public static final int TASK_UPDATE_POSTINFO = 0x40000000;

    /**
     * @COMMENT 任务结果种类-完成
     */
    public static final int TaskComplete = 0x47;

    /**
     * @COMMENT 任务结果种类-出错
     */
    public static final int TaskError = 0x48;

    /**
     * @COMMENT 任务结果种类-处理中
     */
    public static final int TaskProgressing = 0x49;

    /**
     * A fixed serialVersionUID keeps serialized instances in Bundles readable when the class
     * changes compatibly.
     */
    private static final long serialVersionUID = 2954345166448985582L;

    /**
     * 任务ID
     */
    protected String id;

    /**
     * 任务ID，可选择
     */
    protected String id2;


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
     * 文件名
     */
    protected String fileName;
    /**
     *  任务种类
     */
    protected int taskType;

    /**
     * 总长度
     */
    protected long totalLength;

    /**
     * 已完成长度
     */
    protected long finishedLenght;

    /**
     * id2 and fileName are left untouched, which means null on a fresh instance. The dispatcher's
     * rebuilt key therefore matches only requests submitted without a dataId2.
     */
    public OADeamonTaskResult setTaskComplete(Object result, String id, int resultCode, int type) {
        this.resultCode = resultCode;
        this.id = id;
        this.result = result;
        this.taskType = type;
        return this;


    }

    /**
     * The full form also records id2 and fileName, so results for requests that carry a dataId2
     * can be matched back to them.
     */
    public OADeamonTaskResult setTaskComplete(Object result, String id, String id2, int resultCode, String fileName, int type) {
        this.resultCode = resultCode;
        this.id = id;
        this.id2 = id2;
        this.result = result;
        this.fileName = fileName;
        this.taskType = type;
        return this;


    }

    /**
     * 设置任务失败
     *
     * @param id         任务id
     * @param resultCode @see resultCode
     * @param error      失败原因
     * @param type       任务类型
     * @return OADeamonTaskResult
     */
    public OADeamonTaskResult setTaskError(String id, int resultCode, Throwable error, int type) {
        this.id = id;
        this.resultCode = resultCode;
        // result is not cleared here, so a reused instance can hold both an earlier result and
        // this error.
        this.e = error;
        this.taskType = type;
        return this;
    }

    /**
     * 设置任务失败
     *
     * @param id         任务ID
     * @param id2        任务ID，可选择
     * @param resultCode @see resultCode
     * @param error      失败原因
     * @param type       任务类型
     * @return OADeamonTaskResult
     */
    public OADeamonTaskResult setTaskError(String id, String id2, int resultCode, Throwable error, int type) {
        this.id = id;
        this.id2 = id2;
        this.resultCode = resultCode;
        this.e = error;
        this.taskType = type;
        return this;
    }

    /**
     * 设置任务进度
     * @param finishedLenght 已完成
     * @param totalLength    总大小
     * @param type           任务类型
     * @return OADeamonTaskResult
     */
    public OADeamonTaskResult setTaskProgressing(long finishedLenght, long totalLength, int type) {
        // id and id2 are not set, so they keep whatever an earlier call stored.
        this.finishedLenght = finishedLenght;
        this.totalLength = totalLength;
        this.taskType = type;
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Throwable getE() {
        return e;
    }

    public void setE(Throwable error) {
        this.e = error;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getFinishedLenght() {
        return finishedLenght;
    }

    public void setFinishedLenght(long finishedLenght) {
        this.finishedLenght = finishedLenght;
    }
}
