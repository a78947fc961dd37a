/*
 * A message waiting to be sent: sender, target, content, optional attachment, upload progress,
 * retry count and status. create gives a new message a random temporary id, which identifies it
 * until the server assigns a message id. Sorting puts messages the server has not confirmed first,
 * then confirmed ones in descending server-id order. equals matches on the local id when both
 * sides have one, else on the temporary id.
 */
package com.zaltavio.hbzy.chat.smack;

import org.apache.commons.lang.math.RandomUtils;

/**
 * 待发送消息实体模型
 */
public class PendingMessage implements Comparable {

    private String localId;
    private String senderId;
    private String commId;
    private String content;
    private String contentType;
    private String serverMsgId;
    private String attachment;
    private String msgTime;
    private int tempId;
    private int progress;
    /**
     * Starts at 0; the class only stores it, and callers raise it through setRetryCount.
     */
    private int retryCount = 0;

    private ChatMessage.Status status = ChatMessage.Status.CREATE;

    @Override
    public int compareTo(Object o) {
        return compareByServerId((PendingMessage)o);
    }

    public static PendingMessage create(String senderId, String content,String commId) {
        PendingMessage msg = new PendingMessage();
        msg.senderId = senderId;
        msg.content = content;
        msg.commId = commId;
        // RandomUtils.nextInt(99999) returns 0 to 99998, so two messages can share a temporary id,
        // and an id of 0 is ignored by equals.
        msg.tempId = RandomUtils.nextInt(99999);

        return msg;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }


    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getServerMsgId() {
        return serverMsgId;
    }

    public void setServerMsgId(String serverMsgId) {
        this.serverMsgId = serverMsgId;
    }

    public int getTempId() {
        return tempId;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public ChatMessage.Status getStatus() {
        return status;
    }
    public void setStatus(ChatMessage.Status status) {
        this.status = status;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    /**
     * Stores a whole percentage; for example 50 of 200 bytes gives 25. A total of 0 is replaced by
     * -1 so the division cannot throw; the result is then minus count times 100.
     */
    public void updateProgress(long count, long total) {
        if(total == 0L) {
            total = -1L;
        }

        this.progress = (int)(count * 100L / total);
    }

    public int getRetryCount() {
        return retryCount;
    }
    public int compareByServerId(PendingMessage another) {
        if (serverMsgId == null || another.serverMsgId == null) {
            // A null server id counts as 0 and a set one as 1; for example null against "5" gives
            // -1, so the unconfirmed message sorts first, and two nulls compare equal.
            return (serverMsgId == null ? 0 : 1) - (another.serverMsgId == null ? 0 : 1); // 未确认的排在前面
        }
        // Both ids are set here, and they are compared as text in reverse, so "9" sorts before
        // "10".
        return -this.serverMsgId.compareTo(another.serverMsgId);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        PendingMessage other = (PendingMessage)obj;
        // The local id takes precedence: when both sides have one, the temporary ids are not
        // checked.
        if(localId != null && other.localId != null) {
            return localId.equals(other.localId);
        }

        if(tempId != 0 && other.tempId != 0) {
            return tempId != other.tempId?false:true;
        }
        // Two distinct objects with neither usable local ids nor nonzero temporary ids are never
        // equal, even with identical content.
        return false;
    }
}
