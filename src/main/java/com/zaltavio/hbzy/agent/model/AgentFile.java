package com.zaltavio.hbzy.agent.model;

import java.io.Serializable;

/**
 * 待办的一个附件：名称、地址、是否已下载到本地（"1"/"0"）
 */
public class AgentFile implements Serializable {
    private String filename;
    private String fileUrl;
    /**
     * "1" downloaded, "2" downloading, "0" or null not downloaded, as AgentFileAdapter reads it.
     */
    private String filestate;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFilestate() {
        return filestate;
    }

    public void setFilestate(String filestate) {
        this.filestate = filestate;
    }
}
