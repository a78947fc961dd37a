/*
 * Club member parsed from a member list, holding a username and a role string; each role check
 * compares the string with one constant, so a null or unknown role makes all three false.
 */
package com.zaltavio.hbzy.group.entities;

import com.ixmelor.android.IGsonEntity;

public class ClubMemberEntity implements IGsonEntity {
    public String USERNAME;
    public String CLUBROLE;

    // 0普通组员，1管理员，2发起人
    public static final String ROLE_MEMBER = "0";
    public static final String ROLE_ADMIN = "1";
    public static final String ROLE_CREATOR = "2";

    /**
     * Defaults to an empty username with the plain member role.
     */
    public ClubMemberEntity() {
        this("", ROLE_MEMBER);
    }
    public ClubMemberEntity(String uid) {
        this(uid, ROLE_MEMBER);
    }
    public ClubMemberEntity(String uid, String cluserRole) {
        this.USERNAME = uid;
        this.CLUBROLE = cluserRole;
    }

    public boolean isMember() {
        return ROLE_MEMBER.equals(CLUBROLE);
    }

    public boolean isAdmin() {
        return ROLE_ADMIN.equals(CLUBROLE);
    }

    public boolean isCreator() {
        return ROLE_CREATOR.equals(CLUBROLE);
    }
}
