/*
 * Holds the offline and unread counts for one chat partner or group, with the details of its
 * newest message. The numeric setters take strings, as they arrive, and parse them, falling back
 * to a default when parsing fails instead of throwing. The chat type starts as the one-to-one chat
 * value until setChatType changes it. toString prints every field for logging.
 */
package com.zaltavio.hbzy.chat.smack;

import com.zaltavio.hbzy.chat.util.ChatUtils;

/**
 * 聊天离线+未读消息 统计信息
 */
public class ChatMsgCount {

    private int chatType = ChatMessage.ChatType.Chat.getDes();
    private String commId;// 聊天对象ID(通常为群组ID)
    private int rowCount;// 消息总数
    private int newRowCount;// 未读消息数
    private String maxId;// 未读消息中的最大号
    private String newestContent;// 最近消息内容
    private String newestContentType;
    private String senderId;// 最近消息的发送者
    private String sendDate;// 最近消息发送时间
    private int sort;

    public void setChatType(String chatType) {
        if(chatType.equals("")) {
            this.chatType = ChatMessage.ChatType.Chat.getDes();
        } else if(chatType.equals("")) {
            this.chatType = ChatMessage.ChatType.GroupChat.getDes();
        } else {
            this.chatType = ChatMessage.ChatType.AppChat.getDes();
        }

    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public void setRowCount(String rowCount) {
        try {
            // Any text that is not a plain integer, a null included, gives 0; for example "12"
            // gives 12, while "12a" or " 12" gives 0.
            this.rowCount = Integer.valueOf(rowCount).intValue();
        } catch (Exception ex) {
            this.rowCount = 0;
        }

    }

    public void setNewRowCount(String newRowCount) {
        try {
            // Same parsing rule as setRowCount: a failure of any kind leaves the unread count at
            // 0.
            this.newRowCount = Integer.valueOf(newRowCount).intValue();
        } catch (Exception ex) {
            this.newRowCount = 0;
        }

    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    public String getNewestContent() {
        return newestContent;
    }

    public void setNewestContent(String newestContent) {
        // Only non-null content is normalized; null is stored unchanged.
        this.newestContent = newestContent != null?ChatUtils.normalizeContent(newestContent):newestContent;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public void setNewestContentType(String newestContentType) {
        this.newestContentType = newestContentType;
    }

    public void setSort(String sort) {
        try {
            // Unparsable input gives 99 rather than 0; for example "3" gives 3 while "x" or null
            // gives 99.
            this.sort = Integer.valueOf(sort).intValue();
        } catch (Exception ex) {
            this.sort = 99;
        }

    }

    @Override
    public String toString() {
        return "ChatMsgCount{" +
                "chatType=" + chatType +
                ", commId='" + commId + '\'' +
                ", rowCount=" + rowCount +
                ", newRowCount=" + newRowCount +
                ", maxId='" + maxId + '\'' +
                ", newestContent='" + newestContent + '\'' +
                ", newestContentType='" + newestContentType + '\'' +
                ", senderId='" + senderId + '\'' +
                ", sendDate='" + sendDate + '\'' +
                ", sort=" + sort +
                '}';
    }
}
