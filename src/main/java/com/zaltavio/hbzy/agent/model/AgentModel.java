package com.zaltavio.hbzy.agent.model;

/**
 * 一条待办/已办/待阅/已阅/申请：列表接口 dateList 的一项
 */
public class AgentModel {
    private String appid;
    private String appName;
    private String taskid;
    private String taskTitle;
    /**
     * Together with appid it forms the key AgentListFilter uses to drop repeats.
     */
    private String businessid;
    /**
     * Times are plain strings; AgentListAdapter shows startTime when completeTime is empty.
     */
    private String startTime;
    private String applicant;
    private String previousUser;
    private String taskName;
    private String dataPurview;
    private String message;
    private String readstatus;
    private String submitorName;
    private String applicatime;
    private String completeTime;
    private String signinTime;
    private String currentApproves;
    private String oppionPurview;
    /**
     * Both are ints and read 0 when never set.
     */
    private int tasktype;
    private int typeall;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public void setPreviousUser(String previousUser) {
        this.previousUser = previousUser;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getDataPurview() {
        return dataPurview;
    }

    public void setDataPurview(String dataPurview) {
        this.dataPurview = dataPurview;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReadstatus() {
        return readstatus;
    }

    public void setReadstatus(String readstatus) {
        this.readstatus = readstatus;
    }

    public String getSubmitorName() {
        return submitorName;
    }

    public void setSubmitorName(String submitorName) {
        this.submitorName = submitorName;
    }

    public void setApplicatime(String applicatime) {
        this.applicatime = applicatime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public void setSigninTime(String signinTime) {
        this.signinTime = signinTime;
    }

    public void setCurrentApproves(String currentApproves) {
        this.currentApproves = currentApproves;
    }

    public void setOppionPurview(String oppionPurview) {
        this.oppionPurview = oppionPurview;
    }

    public int getTasktype() {
        return tasktype;
    }

    public void setTasktype(int tasktype) {
        this.tasktype = tasktype;
    }

    public int getTypeall() {
        return typeall;
    }

    public void setTypeall(int typeall) {
        this.typeall = typeall;
    }

    /** 办理时是否必须填写意见：服务端的 oppionPurview 为 "0" 时不必 */
    public boolean requireOpinion() {
        // Null also counts as required; only the exact string "0" waives the opinion.
        return !"0".equals(oppionPurview);
    }
}
