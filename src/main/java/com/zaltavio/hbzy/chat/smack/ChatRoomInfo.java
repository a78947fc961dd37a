/*
 * Plain data holder for a chat room's id, name, member count, avatar, description and notice. It
 * has no logic: each field has a getter and a setter. The member count starts at 0 and the string
 * fields at null until they are set.
 */
package com.zaltavio.hbzy.chat.smack;

public class ChatRoomInfo {

    private String roomId;
    private String roomName;
    private int memberCount;
    private String avatar;
    private String description;
    private String notice;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

}
