/*
 * Model for one row of a club list. clubtype marks the row as a group ("0001"), a team ("0002") or
 * a header row built in the app, and each is* check compares clubtype with one of those constants,
 * so a null or unknown type makes all three false. setHeader turns an instance into a header row,
 * and its clubnote records which section that header titles.
 */
package com.zaltavio.hbzy.group.entities;

import com.ixmelor.android.IGsonEntity;
import com.zaltavio.hbzy.chat.smack.ChatMessage;

/**
 * clubtype=header 是自定义的群组类型，用作分类标题行，以分开组队和主群。
 */
public class ClubEntity implements IGsonEntity {
    public String clubname;
    public String clubid;
    public String icon;
    public String clubnote;
    public String creattime;

    // 0001群组，0002组队，header标题
    public String clubtype = TYPE_TEAM;
    public static final String TYPE_GROUP = "0001";
    public static final String TYPE_TEAM = "0002";
    public static final String TYPE_HEADER = "header"; // 自定义，标题行的 clubtype
    public static final String TYPE_HEADER_MY_GROUP = "group"; // 自定义，标题行的 clubnote
    public static final String TYPE_HEADER_MY_TEAM = "team"; // 标题行的 clubnote

    /**
     * Returns this, so a header row can be built and added in one expression; fields other than
     * these three keep their earlier values.
     */
    public ClubEntity setHeader(String categoryName, boolean isMyGroup) {
        clubtype = TYPE_HEADER;
        clubname = categoryName;
        clubnote = isMyGroup ? TYPE_HEADER_MY_GROUP : TYPE_HEADER_MY_TEAM;
        return this;
    }

    public boolean isGroup() {
        return TYPE_GROUP.equals(clubtype);
    }

    public boolean isTeam() {
        return TYPE_TEAM.equals(clubtype);
    }

    public boolean isHeader() {
        return TYPE_HEADER.equals(clubtype);
    }

    /**
     * Anything that is not a group maps to TeamChat, including headers and unknown types.
     */
    public ChatMessage.ChatType getChatType() {
        return isGroup() ? ChatMessage.ChatType.GroupChat : ChatMessage.ChatType.TeamChat;
    }

    public boolean isTeamHeader() {
        return TYPE_HEADER.equals(clubtype) && TYPE_HEADER_MY_TEAM.equals(clubnote);
    }
}
