/*
 * Holds the fields of one received chat or business message, filled and read through plain getters
 * and setters, with no logic beyond a success test and a debug string. The numeric resultCode
 * drives isSuccess, and sendCount (default 1) is exposed under the nowParks accessor pair together
 * with tatParks. Some fields, such as source and toThird, can be set but have no getter here, so
 * they are only visible through toString. Payload data can ride along as a single Object, a List
 * of Objects, or two string maps.
 */
package com.zaltavio.hbzy.chat.smack;

import java.util.List;
import java.util.Map;

public class IMRecEntity {
    private String source;
    private String business;
    private String sessionId;
    private String userId;
    private String index;
    /**
     * Zero means success for isSuccess; every other value, including negatives, counts as failure.
     */
    private int resultCode;
    private String resultInfo;
    private String msgId;
    private String sendDate;
    private String msgType;
    private String content;
    private String contentType;
    private String toUser;
    private String toClub;
    private String toThird;
    private String commId;
    private String logType;
    /**
     * Starts at 1 rather than 0, so an entity whose nowParks was never set still reports one; it
     * is read and written only through getNowParks and setNowParks.
     */
    private int sendCount = 1;
    /**
     * Paired with nowParks and left at 0 unless set; nothing here checks that nowParks stays
     * within tatParks.
     */
    private int tatParks;
    private String clubId;
    private String fileId;

    /**
     * Neither map has an accessor in this class; both only show up in toString output.
     */
    private Map<String, String> singleMap;
    private Map<String, String> mulMap;

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this entity.
     */
    public List<Object> getMulArg() {
        return mulArg;
    }

    public void setMulArg(List<Object> mulArg) {
        this.mulArg = mulArg;
    }

    /**
     * Untyped payload; the reader has to know the concrete type to cast it.
     */
    private Object singleArg;
    private List<Object> mulArg;

    public void setSource(String source) {
        this.source = source;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getToClub() {
        return toClub;
    }

    public void setToClub(String toClub) {
        this.toClub = toClub;
    }

    /**
     * Reads the sendCount field, so a fresh entity returns 1 here.
     */
    public int getNowParks() {
        return sendCount;
    }

    /**
     * Overwrites sendCount; the toString output labels this value nowParks.
     */
    public void setNowParks(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getTatParks() {
        return tatParks;
    }

    public void setTatParks(int tatParks) {
        this.tatParks = tatParks;
    }

    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setToThird(String toThird) {
        this.toThird = toThird;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }


    public Object getSingleArg() {
        return singleArg;
    }

    public void setSingleArg(Object singleArg) {
        this.singleArg = singleArg;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * True only when resultCode is exactly 0; a resultCode left unset is also 0 and so reads as
     * success.
     */
    public boolean isSuccess() {
        return resultCode == 0;
    }


    @Override
    public String toString() {
        // Lists every field, including those without getters; content and the payloads are printed
        // in full, so the string can be long, and the two maps and the list print through their
        // own toString.
        return "IMRecEntity{" +
                "source='" + source + '\'' +
                ", business='" + business + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", userId='" + userId + '\'' +
                ", index='" + index + '\'' +
                ", resultCode=" + resultCode +
                ", resultInfo='" + resultInfo + '\'' +
                ", msgId='" + msgId + '\'' +
                ", sendDate='" + sendDate + '\'' +
                ", msgType='" + msgType + '\'' +
                ", content='" + content + '\'' +
                ", contentType='" + contentType + '\'' +
                ", toUser='" + toUser + '\'' +
                ", toClub='" + toClub + '\'' +
                ", toThird='" + toThird + '\'' +
                ", commId='" + commId + '\'' +
                ", logType='" + logType + '\'' +
                ", nowParks=" + sendCount +
                ", tatParks=" + tatParks +
                ", clubId='" + clubId + '\'' +
                ", fileId='" + fileId + '\'' +
                ", singleMap=" + singleMap +
                ", mulMap=" + mulMap +
                ", singleArg=" + singleArg +
                ", mulArg=" + mulArg +
                '}';
    }
}
