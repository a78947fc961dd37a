package com.zaltavio.hbzy.agent.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一条待办的详情（getTaskDetail 的 dateList）：基本信息、正文、意见和附件，在详情页的各标签页间传递
 */
public class AgentDetailsModel implements Serializable {
    /**
     * Serializable so it can pass between tabs; AgentOptions and AgentFile, the list element
     * types, are Serializable too, which that needs. Strings and lists stay null and option stays
     * false until set.
     */
    private String applicant;
    private String baseInfo;
    private String optionParameterType;
    private String mOptionApproveList;
    private String label;
    private String code;
    private String type;
    private boolean option;
    private String taskTitle;
    private String createDate;
    private String contentFileUrl;
    private String contentFileName;
    private List<AgentOptions> optionsList;
    private List<AgentFile> agentFileList;

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(String baseInfo) {
        this.baseInfo = baseInfo;
    }

    public String getOptionParameterType() {
        return optionParameterType;
    }

    public void setOptionParameterType(String optionParameterType) {
        this.optionParameterType = optionParameterType;
    }

    /**
     * Getter and setter keep the field's m prefix in their names.
     */
    public String getmOptionApproveList() {
        return mOptionApproveList;
    }

    public void setmOptionApproveList(String mOptionApproveList) {
        this.mOptionApproveList = mOptionApproveList;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The boolean getter is named getOption, not isOption.
     */
    public boolean getOption() {
        return option;
    }

    public void setOption(boolean option) {
        this.option = option;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getContentFileUrl() {
        return contentFileUrl;
    }

    public void setContentFileUrl(String contentFileUrl) {
        this.contentFileUrl = contentFileUrl;
    }

    public String getContentFileName() {
        return contentFileName;
    }

    public void setContentFileName(String contentFileName) {
        this.contentFileName = contentFileName;
    }

    /**
     * Lists are stored as given, not copied, so later changes by the caller show here.
     */
    public List<AgentOptions> getOptionsList() {
        return optionsList;
    }

    public void setOptionsList(List<AgentOptions> optionsList) {
        this.optionsList = optionsList;
    }

    public List<AgentFile> getAgentFileList() {
        return agentFileList;
    }

    public void setAgentFileList(List<AgentFile> agentFileList) {
        this.agentFileList = agentFileList;
    }
}
