package com.zaltavio.hbzy.agent.model;

import java.io.Serializable;

/**
 * 审批流程中一步的办理意见
 */
public class AgentOptions implements Serializable {
    /**
     * Getters follow the fields' mixed case, getDeAlEr and getDeAlTime, as AgentOptionsAdapter
     * calls them.
     */
    private String deAlEr;
    private String flowName;
    private String taskId;
    private String opinioncontent;
    private String signimgeurl;
    /**
     * Times are plain strings; nothing here parses them.
     */
    private String deAlTime;
    private String taskstate;
    private String senddate;
    private String signdate;

    public String getDeAlEr() {
        return deAlEr;
    }

    public void setDeAlEr(String deAlEr) {
        this.deAlEr = deAlEr;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getOpinioncontent() {
        return opinioncontent;
    }

    public void setOpinioncontent(String opinioncontent) {
        this.opinioncontent = opinioncontent;
    }

    public String getSignimgeurl() {
        return signimgeurl;
    }

    public void setSignimgeurl(String signimgeurl) {
        this.signimgeurl = signimgeurl;
    }

    public String getDeAlTime() {
        return deAlTime;
    }

    public void setDeAlTime(String deAlTime) {
        this.deAlTime = deAlTime;
    }

    public String getTaskstate() {
        return taskstate;
    }

    public void setTaskstate(String taskstate) {
        this.taskstate = taskstate;
    }

    public String getSenddate() {
        return senddate;
    }

    public void setSenddate(String senddate) {
        this.senddate = senddate;
    }

    public String getSigndate() {
        return signdate;
    }

    public void setSigndate(String signdate) {
        this.signdate = signdate;
    }
}
