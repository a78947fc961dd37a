/*
 * Serializable request descriptor for OASyncDeamonTaskService: a task type plus optional data ids,
 * source, attachment file name and string params. It doubles as the map key for in-flight tasks,
 * so equality rests only on dataId, dataId2 and taskType, while from, fileName and params do not
 * count. The constructors are package-private.
 */
package com.zaltavio.hbzy.deamon;

import java.io.Serializable;

public class OATaskMeta implements Serializable {

    private static final long serialVersionUID = -2455127985197384717L;

    /**
     * taskType is final and is the only field with no setter.
     */
    private final int taskType;
    private String dataId;
    private String from;
    private String dataId2;// 任务ID，可选择

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private String fileName;//附件文件名

    public void setParams(String[] params) {
        this.params = params;
    }

    public String [] getParams(){
        return params;
    }

    private String [] params;

    OATaskMeta(String dataId, int taskType) {
        this.taskType = taskType;
        this.dataId = dataId;
    }

    OATaskMeta(String dataId, int taskType, String from) {
        this.taskType = taskType;
        this.dataId = dataId;
        this.from = from;
    }

    OATaskMeta(String dataId, int taskType, String from, String dataId2) {
        this.taskType = taskType;
        this.dataId = dataId;
        this.from = from;
        this.dataId2 = dataId2;
    }

    OATaskMeta(String dataId, int taskType, String from, String dataId2, String fileName) {
        this.taskType = taskType;
        this.dataId = dataId;
        this.from = from;
        this.dataId2 = dataId2;
        this.fileName = fileName;
    }

    /**
     * With no params the array is empty and the ids stay null; the dispatcher uses this form to
     * rebuild keys for account tasks.
     */
    OATaskMeta(int taskType, String... params){
        this.taskType = taskType;
        setParams(params);
    }
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataId2() {
        return dataId2;
    }

    public void setDataId2(String dataId2) {
        this.dataId2 = dataId2;
    }


    @Override
    public int hashCode() {
        super.hashCode();
        int hash = 1;
        // The hash covers dataId and taskType but not dataId2; equal metas still hash equally.
        // Example: a null dataId with type 0x40 gives 1*31+0=31, then 31*31+64=1025.
        hash = hash * 31 + (dataId == null ? 0 : dataId.hashCode());
        hash = hash * 31 + taskType;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OATaskMeta other = (OATaskMeta) obj;
        if (dataId == null) {
            if (other.dataId != null)
                return false;
        } else if (!dataId.equals(other.dataId))
            return false;
        if (dataId2 == null) {
            if (other.dataId2 != null)
                return false;
        } else if (!dataId2.equals(other.dataId2))
            return false;
        if (taskType != other.getTaskType())
            return false;
        return true;
    }
}
