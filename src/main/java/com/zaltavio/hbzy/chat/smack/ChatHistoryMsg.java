/*
 * Holds one message from the chat history list: ids, sender, content, type and send time. It sorts
 * by its time string in ascending order, oldest first, the reverse of the conversation order.
 */
package com.zaltavio.hbzy.chat.smack;

/**
 * 历史数据消息实体模型
 * 列表一条消息
 */
public class ChatHistoryMsg implements Comparable {

    private String msgId;
    private String senderId;
    private String commId;
    private String content;
    private String contentType;
    private String msgTime;
    private int chatType;
    /**
     * Starts at 0; toString reports it with the rest of the fields.
     */
    private int isGroup = 0;
    private int flag = 0;
    private String logType;

    @Override
    public int compareTo(Object o) {
        return compareByMsgTime((ChatHistoryMsg)o);
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatTypeFromString(String type) {
        if(type.equals("")) {
            this.chatType = ChatMessage.ChatType.Chat.getDes();
        } else if(type.equals("")) {
            this.chatType = ChatMessage.ChatType.GroupChat.getDes();
        } else {
            this.chatType = ChatMessage.ChatType.AppChat.getDes();
        }

    }
    public int getFlag() {
        return flag;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    public String getContentType() {
        return contentType;
    }
    /**
     * Plain text comparison, so times must be written in a fixed-width form that sorts by date,
     * such as yyyy-MM-dd HH:mm:ss.
     */
    public int compareByMsgTime(ChatHistoryMsg another) {
        return this.msgTime.compareTo(another.msgTime);
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    @Override
    public String toString() {
        return "ChatHistoryMsg{" +
                "msgId='" + msgId + '\'' +
                ", senderId='" + senderId + '\'' +
                ", commid='" + commId + '\'' +
                ", content='" + content + '\'' +
                ", contentType='" + contentType + '\'' +
                ", msgTime='" + msgTime + '\'' +
                ", chatType=" + chatType +
                ", isGroup=" + isGroup +
                ", flag=" + flag +
                ", logType='" + logType + '\'' +
                '}';
    }
}
