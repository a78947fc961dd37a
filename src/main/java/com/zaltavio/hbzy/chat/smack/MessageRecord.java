/*
 * Record of one message in a conversation: ids, sender, content, a type code and name, time and
 * free-form extra data. Its status starts as CREATE until setStatus changes it. Sorting goes
 * through compareByOrder.
 */
package com.zaltavio.hbzy.chat.smack;

//会话记录
public class MessageRecord implements Comparable {

    private String msgId;
    private String senderId;
    private String commId;
    private String content;
    private String contentTypeCode;
    private String contentTypeName;
    private String msgTime;
    private String extra;
    /**
     * The same status values as ChatMessage are used, so a record can track a message's delivery
     * state.
     */
    private ChatMessage.Status status = ChatMessage.Status.CREATE;

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException when the other object is not a MessageRecord.
        return compareByOrder((MessageRecord)o);
    }

    public String getMsgId() {
        return msgId;
    }

    public void setStatus(ChatMessage.Status status) {
        this.status = status;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int compareByOrder(MessageRecord another) {
        return 0;
    }

    public String getCommId() {
        return commId;
    }
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getContent() {
        return content;
    }
    public void setCommId(String commId) {
        this.commId = commId;
    }

    public String getMsgTime() {
        return msgTime;
    }
    public void setContent(String content) {
        this.content = content;
    }



    public String getExtra() {
        return extra;
    }
    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getContentTypeName() {
        return contentTypeName;
    }

    public void setContentTypeCode(String contentTypeCode) {
        this.contentTypeCode = contentTypeCode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
