/*
 * Identifies a chat partner by uid, with an optional username, a chat type and an avatar. Only uid
 * cannot be changed after construction; the rest can be set later. The chat type stays 0 until
 * setChatType is called, and toString prints all four fields for logging.
 */
package com.zaltavio.hbzy.chat.smack;

//聊天string 标识
public class ChatContact {
    /**
     * Set only by the constructors; no setter exists, so a contact keeps its uid for its whole
     * life.
     */
    protected String uid;
    protected String username;

    private int chatType;
    private String avatar;

    public ChatContact(String uid) {
        this.uid = uid;
    }

    public ChatContact(String uid, String username) {
        this.uid = uid;
        this.username = username;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "ChatContact{" +
                "uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", chatType=" + chatType +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
