/*
 * Member entry sent when creating a club, using lowercase username and clubrole fields; it repeats
 * ClubMemberEntity's role constants and checks, so a null or unknown role makes every check false.
 */
package com.zaltavio.hbzy.group.entities;

import com.ixmelor.android.IGsonEntity;

public class CreateClubMemberEntity implements IGsonEntity {
    public String username;
    public String clubrole;

    // 0普通组员，1管理员，2发起人
    public static final String ROLE_MEMBER = "0";
    public static final String ROLE_ADMIN = "1";
    public static final String ROLE_CREATOR = "2";

    /**
     * Defaults to an empty username with the plain member role.
     */
    public CreateClubMemberEntity() {
        this("", ROLE_MEMBER);
    }
    public CreateClubMemberEntity(String uid) {
        this(uid, ROLE_MEMBER);
    }
    public CreateClubMemberEntity(String uid, String role) {
        this.username = uid;
        this.clubrole = role;
    }

    public boolean isMember() {
        return ROLE_MEMBER.equals(clubrole);
    }

    public boolean isAdmin() {
        return ROLE_ADMIN.equals(clubrole);
    }

    public boolean isCreator() {
        return ROLE_CREATOR.equals(clubrole);
    }
}
